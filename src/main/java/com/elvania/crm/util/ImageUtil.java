package com.elvania.crm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pictures from local files.
 */
public class ImageUtil {

    /** The picture at the path, scaled down by a power of two to about the size given; null if unreadable. */
    public static Bitmap readBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
