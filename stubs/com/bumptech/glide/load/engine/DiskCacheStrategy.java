// Stand-in for Glide's DiskCacheStrategy (com.github.bumptech.glide:glide, an AAR): what a request
// keeps on disk. The stand-in keeps only downloads, whatever the strategy.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {

    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy("AUTOMATIC");

    private final String name;

    private DiskCacheStrategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
