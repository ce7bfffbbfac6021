// Stands in for the image loader's strategy of a bitmap pool: how bitmaps are keyed, stored,
// found again and evicted.
package pool;

import android.graphics.Bitmap;

public interface BitmapPoolStrategy {
    Bitmap getBitmap2(int width, int height, Bitmap.Config config);

    void putBitmap(Bitmap bitmap);

    Bitmap removeLastBitmap();

    int getBitmapSize(Bitmap bitmap);

    String getKey(int width, int height, Bitmap.Config config);

    String getBitmapKey(Bitmap bitmap);
}
