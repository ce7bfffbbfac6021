// Stand-in for Glide's DataSource (com.github.bumptech.glide:glide, an AAR): where an image came
// from.
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE
}
