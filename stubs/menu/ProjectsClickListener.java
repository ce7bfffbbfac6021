// Stands in for appcompat's menu presenter callback (MenuPresenter.Callback) as the first commit
// names it: a menu closed, or a submenu is about to open.
package menu;

public interface ProjectsClickListener {
    void onCloseMenu(MenuModel menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuModel subMenu);
}
