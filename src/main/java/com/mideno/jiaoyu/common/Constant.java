package com.mideno.jiaoyu.common;

import com.mideno.jiaoyu.MyApplication;

import java.io.File;

/** Where the app keeps its files: images (made here), the camera and crop files, downloads. */
public class Constant {
    /**
     * Read when the class first loads, so MyApplication.onCreate must already have run.
     */
    private static final String ROOT = MyApplication.getInstance().getExternalFilesDir(null) + File.separator;
    public static final String IMAGE_FILE_PATH = ROOT + "image" + File.separator;
    public static final String TAKE_PHOTO_PATH = IMAGE_FILE_PATH + "photo.jpg";
    public static final String CUT_PHOTO_PATH = IMAGE_FILE_PATH + "crop.jpg";
    public static final String FILE_PATH = ROOT + "download";

    static {
        // Made once at class load, so the photo and crop files have a folder. The download folder
        // is not made here.
        new File(IMAGE_FILE_PATH).mkdirs();
    }
}
