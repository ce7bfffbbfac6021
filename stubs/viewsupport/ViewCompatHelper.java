// Stands in for an androidx.core ViewCompat internal that the first commit names
// viewsupport.ViewCompatHelper.
package viewsupport;

import android.view.View;

public final class ViewCompatHelper {

    private ViewCompatHelper() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
