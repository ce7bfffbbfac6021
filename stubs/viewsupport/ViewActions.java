// Stands in for the view-compat library's accessibility action call on a view.
package viewsupport;

import android.os.Bundle;
import android.view.View;

public final class ViewActions {
    private ViewActions() {
    }

    public static boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        return view.performAccessibilityAction(action, arguments);
    }
}
