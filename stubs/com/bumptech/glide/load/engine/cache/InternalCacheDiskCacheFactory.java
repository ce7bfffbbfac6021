// Stand-in for Glide's InternalCacheDiskCacheFactory (com.github.bumptech.glide:glide, an AAR):
// a disk cache of the given size in the app's cache folder. The stand-in keeps only downloads
// there; clear() deletes them.
package com.bumptech.glide.load.engine.cache;

import android.content.Context;

import java.io.File;

public final class InternalCacheDiskCacheFactory implements DiskCache.Factory {

    private final Context context;

    public InternalCacheDiskCacheFactory(Context context, long diskCacheSize) {
        this.context = context;
    }

    @Override
    public DiskCache build() {
        final File dir = new File(context.getCacheDir(), "image_manager_disk_cache");
        return () -> {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        };
    }
}
