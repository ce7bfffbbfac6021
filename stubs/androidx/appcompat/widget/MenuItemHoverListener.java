// Stands in for appcompat's MenuItemHoverListener (only the members the project implements): the
// pointer entered or left an item of a menu.
package androidx.appcompat.widget;

import android.view.MenuItem;

import menu.MenuModel;

public interface MenuItemHoverListener {
    void onItemHoverEnter(MenuModel menu, MenuItem item);

    void onItemHoverExit(MenuModel menu, MenuItem item);
}
