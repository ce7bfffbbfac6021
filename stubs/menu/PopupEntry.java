// Stands in for appcompat's record of one open popup of a cascading menu: the menu it shows.
package menu;

public class PopupEntry {
    public final MenuModel menu;

    public PopupEntry(MenuModel menu) {
        this.menu = menu;
    }
}
