// Stands in for the image loader's bitmap pool as a bitmap resource sees it: where a bitmap goes
// back when the resource is released.
package pool;

import android.graphics.Bitmap;

public interface BitmapStore {
}
