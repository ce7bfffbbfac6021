// Stands in for the image loader's disk cache: files stored and found by cache key.
package diskcache;

import com.bumptech.glide.load.Key;

import java.io.File;

import engine.CacheWriter;

public interface FileCache {
    File getFile(Key key);

    void putFile(Key key, CacheWriter writer);

    void clear();
}
