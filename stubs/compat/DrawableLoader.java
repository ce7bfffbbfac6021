// Stands in for the resources-compat library's drawable loading for the context's theme.
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable loadDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
