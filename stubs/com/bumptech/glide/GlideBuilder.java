// Stand-in for Glide's GlideBuilder (com.github.bumptech.glide:glide, an AAR): the settings an
// app module gives Glide.
package com.bumptech.glide;

import com.bumptech.glide.load.engine.cache.DiskCache;

public final class GlideBuilder {

    public GlideBuilder setDiskCache(DiskCache.Factory diskCacheFactory) {
        return this;
    }

    public GlideBuilder setLogLevel(int logLevel) {
        return this;
    }
}
