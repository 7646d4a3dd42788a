/*
 * Decodes image files at a sample rate scaled to screen density, and writes bitmaps as PNG files
 * under the app's files directory. decodeSampledBitmap reads the image bounds, asks
 * calculateInSampleSize for a factor, then decodes. decodeAndSave chains that decode with a write
 * and recycles the bitmap. Every writer goes through writeBitmap and differs only in the
 * subdirectory it takes from the strings table. The static initializer reads ImContext.context, so
 * that context must be set before this class is first used.
 */
package cn.jpush.im.android.e;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.jpush.im.android.ImContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于Bitmap的采样解码
 * 保存Bitmap到本地目录
 *
 */
public final class BitmapStore {

    //显示窗体位置和尺寸等信息
    public static DisplayMetrics displayMetrics = null;

    //同步锁对象
    private final static Object lock = new Object();

    //默认缓存目录
    private final static String cacheDir;

    //计算合适的压缩比例
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetSize) {
        int reqMaxSize = 0;
        // Density scales targetSize into pixels: for example, 150 at density 2.0 gives reqMaxSize
        // 300 and reqMaxBuffer 90000.
        float density = displayMetrics.density;
        Logger.debug(strings[4], strings[6] + density + strings[3] + targetSize);
        if (targetSize != 0) {
            // 根据目标尺寸的大小计算扩展系数
            reqMaxSize = (int)(targetSize * density); //reqMaxSize是base-on密度的图片大小
        }
        // 根据目标Buffer大小计算扩展系数
        int reqMaxBuffer = 0;
        reqMaxBuffer = (int)(Math.pow(reqMaxSize, 2)); // 图片Buffer是reqMaxSize的平方

        final double width = options.outWidth;
        final double height = options.outHeight;
        // This is the smallest factor that keeps width*height within reqMaxBuffer. For a 1200x900
        // image with a buffer of 90000, sqrt(12)≈3.46 is rounded up to 4.
        int maxSizeExtent = (reqMaxBuffer == -1 ? 1 : (int) Math.ceil(Math.sqrt((width * height)
                / reqMaxBuffer)));

        int minSizeExtent = 0;
        if (reqMaxSize == -1) {
            minSizeExtent = 128;
        } else {
            // This is the factor that still leaves the shorter side at least reqMaxSize:
            // floor(1200/300)=4 and floor(900/300)=3 give 3.
            minSizeExtent = (int) Math.min(Math.floor(width / reqMaxSize),
                    Math.floor(height / reqMaxSize));
        }

        int extent = 1;

        // The larger of the two factors wins, so the 1200x900 example takes 4.
        if (minSizeExtent < maxSizeExtent) { // 如果计算出来的minSize扩展系数比maxSize的小, 有可能处理出来图片过大. 所以使用maxSize
            extent = maxSizeExtent;

        } else {
            extent = minSizeExtent;

            if (reqMaxBuffer == -1 && reqMaxSize == -1) { // 如果都是-1了, 则使用最小
                extent = 1;

            } else if (reqMaxSize == -1) {
                extent = maxSizeExtent;
            }
        }

        // Above 8, the factor is rounded up to a multiple of 8, so 10 becomes 16. Otherwise it is
        // rounded up to the next power of two: 3 becomes 4, 5 becomes 8, and 0 becomes 1.
        if (extent > 8) {
            extent = (extent + 7) / 8 * 8;
        } else {
            int round = 1;
            while (round < extent) {
                round <<= 1;
            }
            extent = round;

        }
        Logger.debug(strings[4], strings[2] + options.outWidth + strings[5] + options.outHeight);
        Logger.debug(strings[4], strings[7] + extent);

        return extent;
    }

    //首先通过option的outwidth和outheight确定图片大小
    //然后通过targetSize和DisplayMetrics计算出合适的Sample值并decode
    public static synchronized Bitmap decodeSampledBitmap(String filePath, BitmapFactory.Options opts,
                                                          int targetSize) {

        opts = opts != null ? opts : new BitmapFactory.Options();

        // The bounds-only pass fills outWidth and outHeight without allocating pixels. It writes
        // into the caller's options object when one is given.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        // A fresh options object keeps the bounds-only flag and any other caller settings out of
        // the real decode; only the sample size and dimensions carry over.
        BitmapFactory.Options finalOptions = new BitmapFactory.Options();

        // Decode bitmap with inSampleSize set
        finalOptions.inSampleSize = calculateInSampleSize(opts, targetSize);
        finalOptions.outWidth = opts.outWidth;
        finalOptions.outHeight = opts.outHeight;
        finalOptions.inJustDecodeBounds = false;
        // The result is whatever BitmapFactory returns for the file, which is null when it cannot
        // decode it.
        return BitmapFactory.decodeFile(filePath, finalOptions);
    }

    //保存到默认目录下的子目录
    public static synchronized String saveBitmap(Bitmap bmp, String fileName) {
        return writeBitmap(bmp, strings[1], fileName);

    }

    //写入默认目录,指定子目录
    private static synchronized String writeBitmap(Bitmap bmp, String dir, String fileName) {
        String path = null;
        if (bmp != null) {
            FileOutputStream out = null;
            try {
                // Parts are concatenated with no separator, so dir and fileName must supply their
                // own.
                File mDirectory = new File(cacheDir + "" + dir);
                if (!mDirectory.exists()) {
                    mDirectory.mkdirs();
                }
                File file = new File(mDirectory.getAbsoluteFile() + "" + fileName);
                file.createNewFile();
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 80 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 80, out);

                out.flush();
                path = file.getAbsolutePath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The result is null when bmp is null or the write threw; otherwise it is the file's
        // absolute path.
        return path;
    }

    public static String decodeAndSave(String path, BitmapFactory.Options options, String fileName) {
        String result = null;
        // The fixed target of 150 is scaled by density in calculateInSampleSize.
        Bitmap b = decodeSampledBitmap(path, options, 150);
        if (b != null) {
            result = saveBitmapPrivate(b, fileName);
            // The bitmap is recycled right after saving, so the caller receives only the saved
            // path, or null if decoding or writing failed.
            b.recycle();
        }
        return result;
    }

    //保存到默认目录下的另一个子目录
    public static synchronized String saveBitmapInDir(Bitmap bmp, String fileName) {
        return writeBitmap(bmp, strings[0], fileName);
    }

    //保存到默认目录下的另一个子目录,供decodeAndSave使用
    private static synchronized String saveBitmapPrivate(Bitmap bmp, String fileName) {
        return writeBitmap(bmp, strings[8], fileName);
    }

    private final static String[] strings;

    //解密混淆的字符串
    private static String decrypt(String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // The strings table is filled before cacheDir and displayMetrics, and every method that
        // logs or picks a subdirectory reads it.
        String[] res = new String[9];
        res[0] = decrypt("");
        res[1] = decrypt("");
        res[2] = decrypt("");
        res[3] = decrypt("");
        res[4] = decrypt("");
        res[5] = decrypt("");
        res[6] = decrypt("");
        res[7] = decrypt("");
        res[8] = decrypt("");
        strings = res;
        cacheDir = ImContext.context.getFilesDir() + decrypt("");
        displayMetrics = ImContext.context.getApplicationContext().getResources().getDisplayMetrics();
    }


}
