/*
 * Scrolls a UserProfileFragment to one of its edit fields when that field gains focus, with index
 * 0 selecting shownNameEdit and any other index selecting lovesSewingEdit.
 */
package de.quasania.quasania.user;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int index;

    public final UserProfileFragment fragment;

    public SearchFocusListener(final UserProfileFragment userProfileFragment, final int n) {
        this.index = n;
        this.fragment = userProfileFragment;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        final int index = this.index;
        final UserProfileFragment fragment = this.fragment;
        switch (index) {
            case 0: {
                // Losing focus, with b false, does nothing.
                if (b) {
                    fragment.scrollToView(fragment.shownNameEdit);
                }
                return;
            }
            default: {
                if (b) {
                    fragment.scrollToView(fragment.lovesSewingEdit);
                }
                return;
            }
        }
    }
}
