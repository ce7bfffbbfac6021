// Stands in for the image loader's utility class: its hex digit table and the byte size of a
// bitmap.
package util;

import android.graphics.Bitmap;

public final class CharArrayConstants {
    public static final char[] CHARS = "0123456789abcdef".toCharArray();
    public static final char[] charTable = CHARS;

    private CharArrayConstants() {
    }

    /**
     * The bytes the bitmap's pixels take, which may be more than its size needs when it was
     * reused for a smaller image.
     */
    public static int getBitmapByteSize(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: " + bitmap);
        }
        return bitmap.getAllocationByteCount();
    }
}
