// Stands in for an androidx.core ViewCompat internal that the first commit names
// viewsupport.UnhandledKeyEventManager: per view, the last key event seen and the keys captured
// for their key-up, plus the views whose listeners want unhandled key events.
package viewsupport;

import android.util.SparseArray;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class UnhandledKeyEventManager {

    public static final ArrayList<WeakReference<View>> viewsWithListeners = new ArrayList<>();

    public Reference lastDispatchedEvent;
    public SparseArray capturedKeys;

    /** Offers the event to view's unhandled-key listeners; none are kept here, so none takes it. */
    public static boolean dispatchToListeners(View view) {
        return false;
    }
}
