/*
 * Gives the image viewer a Glide loader that loads each source string into the given view, tied to
 * the activity passed in.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.liyi.viewer.ImageLoader;

/** Loads the images of the full-screen viewer with Glide. */
public class ImageLoad extends ImageLoader {
    private final Activity context;

    public ImageLoad(Activity context) {
        this.context = context;
    }

    @Override
    public void displayImage(String src, ImageView imageView) {
        Glide.with(context).load(src).into(imageView);
    }
}
