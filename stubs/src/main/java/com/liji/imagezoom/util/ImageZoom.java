package com.liji.imagezoom.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Stand-in for the liji image-zoom library: shows the tapped image full screen; a tap closes it.
 * Paging through the other images is not offered.
 */
public class ImageZoom {
    public static void show(Context context, String url, List<String> urls) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(url).into(imageView);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.show();
    }
}
