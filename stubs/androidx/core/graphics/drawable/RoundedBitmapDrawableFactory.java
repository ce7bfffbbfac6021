// Stand-in for androidx.core's RoundedBitmapDrawableFactory (AAR only): builds a
// RoundedBitmapDrawable from an image file.
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;

public final class RoundedBitmapDrawableFactory {

    private RoundedBitmapDrawableFactory() {
    }

    public static RoundedBitmapDrawable create(Resources res, String filepath) {
        // Always the base class; the library returns a subclass from API 21.
        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(res, BitmapFactory.decodeFile(filepath));
        if (drawable.getBitmap() == null) {
            Log.w("RoundedBitmapDrawableFa", "RoundedBitmapDrawable cannot decode " + filepath);
        }
        return drawable;
    }
}
