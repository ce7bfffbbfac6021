/*
 * Applies one option picked in a choice dialog to the note fragment and then dismisses that
 * dialog, so each tap makes exactly one change and closes the choice. Modes 0 through 7 set the
 * piece type, and modes 8 upward set the gender. Each listener is built with its own mode and the
 * dialog that it dismisses.
 */
package de.quasania.quasania.notes;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

/** Event handler for gender and piece type selection in sewing supply notes. */
public final class ModeChoiceClickListener implements View.OnClickListener {
    /**
     * Selects the single value written; negative values and values above 16 all fall to the
     * default branch.
     */
    public final int mode;
    public final NoteWithPhotosFragment owner;
    /**
     * Dismissed after the value is set, so the fragment already holds the new value when the
     * dialog closes.
     */
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        // Each branch calls exactly one setter on the fragment and then dismisses; no branch calls
        // both setters.
        switch (this.mode) {
            case 0:
                int defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(1);
                this.dialog.dismiss();
                return;
            case 1:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(2);
                this.dialog.dismiss();
                return;
            case 2:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(3);
                this.dialog.dismiss();
                return;
            case 3:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(4);
                this.dialog.dismiss();
                return;
            case 4:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(5);
                this.dialog.dismiss();
                return;
            case 5:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(6);
                this.dialog.dismiss();
                return;
            case 6:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(7);
                this.dialog.dismiss();
                return;
            case 7:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setPieceType(8);
                this.dialog.dismiss();
                return;
            case 8:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(3);
                this.dialog.dismiss();
                return;
            case 9:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(0);
                this.dialog.dismiss();
                return;
            case 10:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(4);
                this.dialog.dismiss();
                return;
            case 11:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(1);
                this.dialog.dismiss();
                return;
            case 12:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(2);
                this.dialog.dismiss();
                return;
            case 13:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(5);
                this.dialog.dismiss();
                return;
            case 14:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(6);
                this.dialog.dismiss();
                return;
            case 15:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(7);
                this.dialog.dismiss();
                return;
            case 16:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(8);
                this.dialog.dismiss();
                return;
            default:
                defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                ((NoteWithPhotosFragment) this.owner).setGender(9);
                this.dialog.dismiss();
                return;
        }
    }

    /**
     * The argument order is fragment, dialog, mode, while the fields list mode first.
     */
    public ModeChoiceClickListener(NoteWithPhotosFragment noteWithPhotosFragment,
                                   AlertDialog dialog, int i) {
        this.mode = i;
        this.owner = noteWithPhotosFragment;
        this.dialog = dialog;
    }
}
