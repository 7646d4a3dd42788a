/*
 * Wraps Glide loads for resources, avatars and centre-cropped squares, and reports and clears
 * Glide's cache. getCacheSize walks the photo cache directory and formats its byte total.
 */
package com.mideno.jiaoyu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mideno.jiaoyu.R;

import java.io.File;
import java.util.Locale;

/** Image loading through Glide, and its cache. */
public class GlideUtil {

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** An avatar from an address or a file path; an empty one shows the default head. */
    public static void loadHead(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url skips Glide and shows the default head directly; otherwise that
            // head is also the placeholder and the error image.
            imageView.setImageResource(R.mipmap.ic_default_head_n);
            return;
        }
        Glide.with(imageView.getContext()).load(url).placeholder(R.mipmap.ic_default_head_n)
                .error(R.mipmap.ic_default_head_n).into(imageView);
    }

    public static void loadSquareNoline(Activity activity, String url, ImageView imageView) {
        Glide.with(activity).load(url).centerCrop().into(imageView);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        // A null bitmap leaves the view's current image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static String getCacheSize(Context context) {
        double size = dirSize(Glide.getPhotoCacheDir(context));
        // Below 1 MiB the size is shown in KB, otherwise in MB, with two decimals: 524288 bytes
        // give 512.00KB and 3145728 give 3.00MB. Locale.CHINA keeps a dot as the decimal point.
        return size < 1024 * 1024 ? String.format(Locale.CHINA, "%.2fKB", size / 1024)
                : String.format(Locale.CHINA, "%.2fMB", size / 1024 / 1024);
    }

    public static void clearImageAllCache(Context context) {
        // Glide clears memory on the main thread but clears its disk cache only off it, hence the
        // new thread.
        Glide.get(context).clearMemory();
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }

    private static long dirSize(File file) {
        // A missing directory or file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a directory it cannot read, which then adds nothing.
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }
}
