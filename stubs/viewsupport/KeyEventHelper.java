// Stands in for an androidx.core ViewCompat internal that the first commit names
// viewsupport.KeyEventHelper: the views that registered listeners for key events that no view
// handled, and dispatching a key event to them before the view hierarchy.
package viewsupport;

import android.view.KeyEvent;
import android.view.View;

import java.util.WeakHashMap;

public final class KeyEventHelper {

    /** Views with unhandled-key listeners. */
    public static final WeakHashMap<View, Boolean> viewMap = new WeakHashMap<>();

    private KeyEventHelper() {
    }

    /**
     * Gives the unhandled-key listeners of view a chance at event before the hierarchy; true when
     * one took it. Views without such listeners take nothing.
     */
    public static boolean dispatchBeforeHierarchy(View view, KeyEvent event) {
        if (!viewMap.containsKey(view)) {
            return false;
        }
        return UnhandledKeyEventManager.dispatchToListeners(view);
    }
}
