// Stands in for appcompat's ActionMenuPresenter (only the members the project calls): shows a
// menu's items as actions and keeps whether its overflow popup is showing.
package androidx.appcompat.widget;

import menu.MenuModel;
import menu.ProjectsClickListener;

public class ActionMenuPresenter {
    public MenuModel mMenu;
    public ProjectsClickListener mCallback;
    public boolean overflowShowing;

    public boolean isOverflowMenuShowing() {
        return overflowShowing;
    }

    public boolean showOverflowMenu() {
        if (overflowShowing || mMenu == null) {
            return false;
        }
        overflowShowing = true;
        return true;
    }
}
