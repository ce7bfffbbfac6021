/*
 * Opens an autocomplete dropdown when its field gains focus, but only while the owner's
 * editModeFlag is set. Mode 0 opens formatInput, and any other mode opens difficultyInput. Losing
 * focus does nothing.
 */
package de.quasania.quasania.notes;

import android.view.View;

public final class FocusDropdownListener implements View.OnFocusChangeListener {

    public final int mode;
    public final NoteWithPhotosFragment owner;

    public FocusDropdownListener(NoteWithPhotosFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        switch (this.mode) {
            case 0:
                if (hasFocus) {
                    if (owner.editModeFlag) {
                        owner.formatInput.showDropDown();
                    }
                }
                break;
            default:
                if (hasFocus) {
                    if (owner.editModeFlag) {
                        owner.difficultyInput.showDropDown();
                    }
                }
                break;
        }
    }
}
