/*
 * Hands out one shared VideoImageLoader, built lazily on the first getInstance call using
 * double-checked locking on ImageLoader.class and a volatile field.
 */
package com.welralin.common.video.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoImageLoader extends ImageLoader {
    private static volatile VideoImageLoader instance;
    public static VideoImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null)
                    instance = new VideoImageLoader();
            }
        }
        return instance;
    }
}
