// Stands in for appcompat's menu model (MenuBuilder) as the first commit names it in this
// package: a menu whose items are kept by a platform menu, that tells its callback when an item
// is performed or the menu changes.
package app.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

public class ActionMenu implements Menu {
    public final Menu items;
    public int defaultShowAsAction;
    public MenuCallback callback;

    public ActionMenu(Context context) {
        this.items = new PopupMenu(context, new View(context)).getMenu();
    }

    private MenuItem added(MenuItem item) {
        item.setShowAsAction(defaultShowAsAction);
        changed();
        return item;
    }

    private void changed() {
        if (callback != null) {
            callback.onMenuChanged(this);
        }
    }

    @Override
    public MenuItem add(CharSequence title) {
        return added(items.add(title));
    }

    @Override
    public MenuItem add(int titleRes) {
        return added(items.add(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return added(items.add(groupId, itemId, order, title));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return added(items.add(groupId, itemId, order, titleRes));
    }

    /**
     * Sub-menus go straight to the platform menu, so they get neither defaultShowAsAction nor a
     * call to the callback; appcompat's MenuBuilder creates a sub-menu's item the same way as an
     * added item, with its default show-as-action.
     */
    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return items.addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return items.addSubMenu(titleRes);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return items.addSubMenu(groupId, itemId, order, title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return items.addSubMenu(groupId, itemId, order, titleRes);
    }

    /**
     * Items added from intents also skip defaultShowAsAction and the change callback here, while
     * MenuBuilder adds each of them through its own add method.
     */
    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return items.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
    }

    @Override
    public void removeItem(int id) {
        items.removeItem(id);
        changed();
    }

    @Override
    public void removeGroup(int groupId) {
        items.removeGroup(groupId);
        changed();
    }

    @Override
    public void clear() {
        items.clear();
        changed();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        items.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        items.setGroupVisible(group, visible);
        changed();
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        items.setGroupEnabled(group, enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return items.hasVisibleItems();
    }

    @Override
    public MenuItem findItem(int id) {
        return items.findItem(id);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.getItem(index);
    }

    @Override
    public void close() {
        items.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return items.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return items.isShortcutKey(keyCode, event);
    }

    /**
     * The item's own click listener goes first; otherwise the callback is told the item was
     * chosen.
     */
    @Override
    public boolean performIdentifierAction(int id, int flags) {
        MenuItem item = items.findItem(id);
        if (item == null || !item.isEnabled()) {
            return false;
        }
        if (items.performIdentifierAction(id, flags)) {
            return true;
        }
        return callback != null && callback.onMenuItemSelected(this, item);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        items.setQwertyMode(isQwerty);
    }
}
