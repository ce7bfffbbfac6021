// Stands in for the image loader's key of a pooled bitmap by size and config.
package pool;

import android.graphics.Bitmap;

import java.util.Objects;

public final class SizeConfigKey {
    public int width;
    public int height;
    public Bitmap.Config config;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SizeConfigKey)) {
            return false;
        }
        SizeConfigKey that = (SizeConfigKey) other;
        return width == that.width && height == that.height && config == that.config;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * width + height) + Objects.hashCode(config);
    }

    @Override
    public String toString() {
        return "[" + width + "x" + height + "], " + config;
    }
}
