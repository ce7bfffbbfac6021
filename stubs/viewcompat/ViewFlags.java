// Stands in for the core-compat library's view flag lookups.
package viewcompat;

import android.view.View;

public final class ViewFlags {
    private ViewFlags() {
    }

    public static boolean fitsSystemWindows(View view) {
        return view.getFitsSystemWindows();
    }
}
