// Stands in for the image loader's resource encoder: writes a resource to a cache file and tells
// which form of it is cached.
package encoding;

import com.bumptech.glide.load.EncodeStrategy;

import java.io.File;

public interface Encoder {
    boolean encodeBitmap(Object resource, File file, EncodeOptions options);

    EncodeStrategy getEncodeStrategy(EncodeOptions options);
}
