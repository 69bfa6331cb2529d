package com.welralin.common.caching;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;

import java.io.File;

/**
 * <p><b>Overriding UnlimitedDiscCache -
 *   and implementing a setter for control over caching behaviour.</b></p>
 */
public class SparkDiscCache extends UnlimitedDiscCache {

    /**
     * Defaults to false and applies to every key until it is set back.
     */
    private boolean ignoreDiskCache;

    public SparkDiscCache(File cacheDir) {
        super(cacheDir);
    }

    /**
     * using get method by overriding it and provide dummy file path if I need to ignore disc cache for that particular image.
     */

    @Override
    public File get(String key) {
        // While the flag is set, every key maps to the same relative path "fakePath", so the real
        // cached file is never returned.
        if (ignoreDiskCache) {
            final File file = new File("fakePath");
            return file;
        }

        return super.get(key);
    }

    /**
     * using setter class variable which determine if disc cache should be ignore by getter method or not.
     */
    public void setIgnoreDiskCache(boolean ignoreDiskCache) {
        this.ignoreDiskCache = ignoreDiskCache;
    }

}
