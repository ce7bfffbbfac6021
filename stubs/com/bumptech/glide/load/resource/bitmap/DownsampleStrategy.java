// Stand-in for Glide's DownsampleStrategy (com.github.bumptech.glide:glide, an AAR): how far an
// image may be scaled down while it is decoded. The stand-in decodes at full size.
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.Option;

public abstract class DownsampleStrategy {

    public static final DownsampleStrategy CENTER_OUTSIDE = new Named("CENTER_OUTSIDE");
    public static final DownsampleStrategy DEFAULT = CENTER_OUTSIDE;

    public static final Option<DownsampleStrategy> OPTION =
            Option.memory("com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy", DEFAULT);

    private static final class Named extends DownsampleStrategy {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
