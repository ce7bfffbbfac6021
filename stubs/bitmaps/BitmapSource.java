// Stands in for the image loader's source of bitmaps of a given size and config.
package bitmaps;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap get(int width, int height, Bitmap.Config config);
}
