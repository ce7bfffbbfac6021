// Stands in for appcompat's submenu model (SubMenuBuilder) as the first commit names it: a menu
// inside a parent menu, whose root is the parent's root.
package menu;

public class SyncHelper extends MenuModel {
    public final MenuModel parentMenu;

    public SyncHelper(MenuModel parentMenu) {
        this.parentMenu = parentMenu;
    }

    @Override
    public MenuModel getRoot() {
        return parentMenu.getRoot();
    }
}
