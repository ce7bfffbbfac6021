// Stand-in for Glide's GlideBuilder (com.github.bumptech.glide:glide, an AAR): the settings an
// app module gives Glide.
package com.bumptech.glide;

import com.bumptech.glide.load.engine.cache.DiskCache;

public final class GlideBuilder {

    private DiskCache.Factory diskCacheFactory;
    private int logLevel = android.util.Log.INFO;

    public GlideBuilder setDiskCache(DiskCache.Factory diskCacheFactory) {
        this.diskCacheFactory = diskCacheFactory;
        return this;
    }

    public GlideBuilder setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
