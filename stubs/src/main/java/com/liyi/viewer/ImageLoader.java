package com.liyi.viewer;

import android.widget.ImageView;

/** Stand-in for the liyi ImageViewer library: how the viewer gets an image into a view. */
public abstract class ImageLoader {
    public abstract void displayImage(String src, ImageView imageView);
}
