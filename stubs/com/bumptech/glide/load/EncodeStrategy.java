// Stand-in for Glide's EncodeStrategy (com.github.bumptech.glide:glide, an AAR): what of a
// resource is written to the disk cache.
package com.bumptech.glide.load;

public enum EncodeStrategy {
    SOURCE, TRANSFORMED, NONE
}
