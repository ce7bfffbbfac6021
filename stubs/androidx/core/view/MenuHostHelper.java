// Stand-in for androidx.core's MenuHostHelper (AAR only): the menu providers of a menu host (only
// the members the project calls).
package androidx.core.view;

import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHostHelper {

    public final CopyOnWriteArrayList<Object> mMenuProviders = new CopyOnWriteArrayList<>();

    public MenuHostHelper(Runnable onInvalidateMenuCallback) {
    }
}
