package com.elvania.crm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvania.crm.storage.MainApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads pictures into image views through Universal Image Loader ("drawable://", "http://" ...).
 */
public class ImageUtil {

    /** round: the corner radius in px; the three ids show while loading, for no uri and on failure. */
    public static void loadImage(String uri, ImageView imageView, int round, int stub, int empty, int fail,
                                 ImageLoadingListener listener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(MainApplication.getInstance()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(stub)
                .showImageForEmptyUri(empty).showImageOnFail(fail).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(round)).build();
        loader.displayImage(uri, imageView, options, listener);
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
}
