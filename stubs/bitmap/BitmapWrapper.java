// Stands in for the image loader's bitmap resource: a bitmap and the pool it goes back to when
// released.
package bitmap;

import android.graphics.Bitmap;

import engine.ResourceHandle;
import pool.BitmapStore;

public class BitmapWrapper implements ResourceHandle {
    public final Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap, BitmapStore pool) {
        this.bitmap = bitmap;
    }

    @Override
    public Object get() {
        return bitmap;
    }
}
