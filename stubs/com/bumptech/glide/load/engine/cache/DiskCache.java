// Stand-in for Glide's DiskCache (com.github.bumptech.glide:glide, an AAR): only its Factory,
// which the app's module configures.
package com.bumptech.glide.load.engine.cache;

public interface DiskCache {
    interface Factory {
        DiskCache build();
    }

    void clear();
}
