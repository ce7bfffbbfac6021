// Stands in for appcompat's menu model callback (MenuBuilder.Callback) as the first commit names
// it here: an item was chosen, or the menu's mode changed and popups are to be dismissed.
package menu;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onMenuItemClick(MenuModel menu, MenuItem item);

    void dismissPopups(MenuModel menu);
}
