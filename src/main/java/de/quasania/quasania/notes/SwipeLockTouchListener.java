/*
 * Consumes touches on a view by returning true from onTouch while the owner is not in edit mode,
 * and lets them through once editModeFlag is set. All three mode branches return the same value,
 * so the mode does not change the result.
 */
package de.quasania.quasania.notes;

import android.view.MotionEvent;
import android.view.View;

public final class SwipeLockTouchListener implements View.OnTouchListener {

    public final int mode;
    public final NoteWithPhotosFragment owner;

    public SwipeLockTouchListener(NoteWithPhotosFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                return !owner.editModeFlag;
            case 1:
                return !owner.editModeFlag;
            default:
                return !owner.editModeFlag;
        }
    }
}
