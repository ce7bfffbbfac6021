// Stands in for appcompat's menu model (MenuBuilder) as the first commit names it: a menu that
// may be a submenu of a root menu, and can be closed.
package menu;

public class MenuModel {

    /**
     * The top menu; a plain menu is its own root.
     */
    public MenuModel getRoot() {
        return this;
    }

    /**
     * Closes the menu; allMenusAreClosing tells whether the whole menu tree goes with it.
     */
    public void close(boolean allMenusAreClosing) {
    }
}
