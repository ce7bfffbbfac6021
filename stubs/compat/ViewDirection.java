// Stands in for the view-compat library's layout direction lookup (0 left-to-right, 1
// right-to-left).
package compat;

import android.view.View;

public final class ViewDirection {
    private ViewDirection() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
