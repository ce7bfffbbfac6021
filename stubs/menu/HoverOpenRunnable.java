// Stands in for appcompat's delayed action of a cascading menu: after the pointer rested on an
// item, the popup after the hovered one is closed.
package menu;

import android.view.MenuItem;

public class HoverOpenRunnable implements Runnable {
    public final PopupEntry nextEntry;

    public HoverOpenRunnable(Object owner, PopupEntry nextEntry, MenuItem item, MenuModel menu, int kind) {
        this.nextEntry = nextEntry;
    }

    @Override
    public void run() {
        if (nextEntry != null) {
            nextEntry.menu.close(false);
        }
    }
}
