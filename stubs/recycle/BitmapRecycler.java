// Stands in for the image loader's bitmap pool: hands out bitmaps and takes back those no longer
// shown.
package recycle;

import android.graphics.Bitmap;

public interface BitmapRecycler {
    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    void clearMemory();

    void trimMemory(int level);
}
