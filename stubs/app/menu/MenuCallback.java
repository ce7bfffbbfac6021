// Stands in for appcompat's menu callback (MenuBuilder.Callback) as the first commit names it in
// this package: an item was chosen, or the menu changed.
package app.menu;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onMenuItemSelected(ActionMenu menu, MenuItem item);

    void onMenuChanged(ActionMenu menu);
}
