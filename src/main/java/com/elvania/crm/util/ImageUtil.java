package com.elvania.crm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.storage.MainApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers.
 */
public class ImageUtil {

    private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

    /** Shows the image of the uri in the view with rounded corners, and the given pictures while it loads or fails. */
    public static void loadImage(String uri, ImageView imageView, int round, int stub, int empty, int fail,
                                 ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(stub)
                .showImageForEmptyUri(empty).showImageOnFail(fail).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(round)).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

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

    /**
     * A copy of the picture with its sides divided as the compressibility says (none: NORMAL), as
     * a JPEG in the cache folder; null when the file is no picture or cannot be written.
     */
    public static File compressImagePixels(String path, Common.ImageCompressibility compressibility) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = (compressibility == null ? Common.ImageCompressibility.NORMAL : compressibility)
                .getSampleSize();
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File out = new File(MainApplication.getInstance().getCacheDir(), "compress_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out;
        } catch (IOException e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
