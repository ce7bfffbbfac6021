// Stands in for the view-compat library's posting of a runnable for the next animation frame.
package compat;

import android.view.View;

public final class ViewRunnables {
    private ViewRunnables() {
    }

    public static void post(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
