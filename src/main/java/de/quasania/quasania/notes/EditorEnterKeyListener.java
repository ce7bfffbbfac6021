/*
 * Handles an editor action in one of four search fields, chosen by mode: 0 the note list, 1 the
 * project list, 2 the store search screen, and any other value the user list. In each case an
 * action that carries a key event with key code 66, KeyEvent.KEYCODE_ENTER, hides the soft
 * keyboard for that screen's search field and consumes the action. Any other action returns false,
 * so the field's default handling still runs. An exception inside a branch is logged, and the
 * action is then reported as not handled.
 */
package de.quasania.quasania.notes;

import android.view.KeyEvent;
import android.widget.TextView;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import de.quasania.quasania.storefinder.StoreSearchActivity;

/** Hides the keyboard when the enter key is pressed in a search field. */
public final class EditorEnterKeyListener implements TextView.OnEditorActionListener {
    /**
     * Selects which screen type target is cast to; it must match the object passed in, or the cast
     * throws outside the try block.
     */
    public final int mode;
    public final Object target;

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                NoteListFragment noteListFragment = (NoteListFragment) this.target;
                int noneValue = NoteListFragment.NONE_VALUE;
                try {
                    // The key event is null when the action comes from the input method's action
                    // button rather than a key, so those actions fall through to false.
                    if (keyEvent != null) {
                        if (keyEvent.getKeyCode() == 66) {
                            AppUtils.getInstance().hideKeyboard(noteListFragment.getActivity(), noteListFragment.searchTermView);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;
            case 1:
                de.quasania.quasania.projects.ProjectListFragment projectListFragment = (de.quasania.quasania.projects.ProjectListFragment) this.target;
                int defaultOrder = de.quasania.quasania.projects.ProjectListFragment.DEFAULT_ORDER;
                try {
                    if (keyEvent != null) {
                        if (keyEvent.getKeyCode() == 66) {
                            AppUtils.getInstance().hideKeyboard(projectListFragment.getActivity(), projectListFragment.searchTerm);
                            return true;
                        }
                    }
                } catch (Exception e2) {
                    AppResourceHolder.getInstance().logException(e2);
                }
                return false;
            case 2:
                StoreSearchActivity storeSearchActivity = (StoreSearchActivity) this.target;
                int defaultFlag = StoreSearchActivity.defaultFlag;
                try {
                    if (keyEvent != null) {
                        if (keyEvent.getKeyCode() == 66) {
                            // The activity itself serves as the context here, whereas the fragment
                            // branches pass getActivity().
                            AppUtils.getInstance().hideKeyboard(storeSearchActivity, storeSearchActivity.searchField);
                            return true;
                        }
                    }
                } catch (Exception e3) {
                    AppResourceHolder.getInstance().logException(e3);
                }
                return false;
            default:
                de.quasania.quasania.user.UserListFragment userListFragment = (de.quasania.quasania.user.UserListFragment) this.target;
                int defaultListMode = de.quasania.quasania.user.UserListFragment.DEFAULT_LIST_MODE;
                try {
                    if (keyEvent != null) {
                        if (keyEvent.getKeyCode() == 66) {
                            AppUtils.getInstance().hideKeyboard(userListFragment.getActivity(), userListFragment.searchTerm);
                            return true;
                        }
                    }
                } catch (Exception e4) {
                    AppResourceHolder.getInstance().logException(e4);
                }
                return false;
        }
    }

    public EditorEnterKeyListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
