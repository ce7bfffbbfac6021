// Stands in for appcompat's delayed action of a cascading menu: after the pointer rested on an
// item, the popup after the hovered one is closed.
package menu;

import android.view.MenuItem;

public class HoverOpenRunnable implements Runnable {
    public final Object owner;
    public final PopupEntry nextEntry;
    public final MenuItem item;
    public final MenuModel menu;
    public final int kind;

    public HoverOpenRunnable(Object owner, PopupEntry nextEntry, MenuItem item, MenuModel menu, int kind) {
        this.owner = owner;
        this.nextEntry = nextEntry;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (nextEntry != null) {
            nextEntry.menu.close(false);
        }
    }
}
