// Stands in for the view-compat library's shared tables of per-view helpers (accessibility
// delegates, property animators), kept weakly by view.
package viewsupport;

import java.util.WeakHashMap;

public final class ViewSupport {
    public static final WeakHashMap delegates = new WeakHashMap();
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewSupport() {
    }
}
