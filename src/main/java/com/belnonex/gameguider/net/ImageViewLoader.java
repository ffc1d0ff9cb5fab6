/*
 * Wraps the global Universal Image Loader so every screen shares one configuration and one set of
 * display options. The first construction sets up the library, and both load methods reuse the
 * options that cache in memory and on disk.
 */
package com.belnonex.gameguider.net;

import android.content.Context;
import android.widget.ImageView;

import com.belnonex.gameguider.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Loads network images into ImageViews through Universal Image Loader, kept in memory and in the
 * disk cache at {@link Constants#ImageCachePath} (the folder Settings measures and clears).
 */
public class ImageViewLoader {

    private static ImageViewLoader instance;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    /**
     * Lazily creates one shared instance under the class lock; later calls ignore the context they
     * pass.
     */
    public static synchronized ImageViewLoader getinstance(Context context) {
        if (instance == null) {
            instance = new ImageViewLoader(context);
        }
        return instance;
    }

    public ImageViewLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that can be set up only once. The first
        // constructor to take the lock installs the configuration, and any later one keeps it.
        synchronized (ImageViewLoader.class) {
            if (!imageLoader.isInited()) {
                // The application context keeps the loader from holding an activity. The disk
                // cache has no size cap and names each file by the MD5 of its URL.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        context.getApplicationContext())
                        .diskCache(new UnlimitedDiskCache(new File(Constants.ImageCachePath)))
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .build();
                imageLoader.init(config);
            }
        }
        // Shared by both load methods, so every image stays in memory and on disk after its first
        // fetch.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void loadImageFromUrl(ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * Loads the image without fitting it to the view (it is decoded at most at screen size); the
     * listener receives the bitmap and is expected to size the view and set it.
     */
    public void loadImageFromUrlWithSize(ImageView imageView, String url,
                                         ImageLoadingListener listener) {
        imageLoader.loadImage(url, options, listener);
    }
}
