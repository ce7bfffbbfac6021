// Stands in for appcompat's cascading menu popup: the popups open one beside the other, and the
// handler that delays opening a submenu while the pointer hovers.
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<PopupEntry> openMenus = new ArrayList<>();
}
