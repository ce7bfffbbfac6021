/*
 * On a click, reads the three text fields, hands all three strings to the note fragment's
 * setMagazineText in field order, and then dismisses the dialog. The fragment is reached through
 * the owning PatternDialogTouchListener rather than held directly.
 */
package de.quasania.quasania.notes;

import android.view.View;

import app.log.AppResourceHolder;
import de.quasania.quasania.views.FontedAutoCompleteTextView;
import androidx.appcompat.app.AlertDialog;

/**
 * Passes the values of the three text fields to the fragment and closes the dialog.
 */
public final class NoteDialogSaveListener implements View.OnClickListener {
    public final FontedAutoCompleteTextView firstInput;
    public final FontedAutoCompleteTextView secondInput;
    public final FontedAutoCompleteTextView thirdInput;
    public final AlertDialog dialog;
    /**
     * Only its owner field is read, to reach the fragment that receives the text.
     */
    public final PatternDialogTouchListener owner;

    @Override
    public final void onClick(View view) {
        try {
            NoteWithPhotosFragment noteWithPhotosFragment = this.owner.owner;
            // Each field is read as plain text at click time; an empty field yields an empty
            // string, not null.
            String firstText = this.firstInput.getText().toString();
            String secondText = this.secondInput.getText().toString();
            String thirdText = this.thirdInput.getText().toString();
            int defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
            noteWithPhotosFragment.setMagazineText(firstText, secondText, thirdText);
            // Dismissal comes after setMagazineText, so if reading or saving throws, the exception
            // is logged and the dialog stays open with the entered text.
            this.dialog.dismiss();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public NoteDialogSaveListener(PatternDialogTouchListener
                                          patternDialogTouchListener,
                                  FontedAutoCompleteTextView fontedAutoCompleteTextView,
                                  FontedAutoCompleteTextView fontedAutoCompleteTextView2,
                                  FontedAutoCompleteTextView fontedAutoCompleteTextView3,
                                  AlertDialog dialog) {
        this.owner = patternDialogTouchListener;
        this.firstInput = fontedAutoCompleteTextView;
        this.secondInput = fontedAutoCompleteTextView2;
        this.thirdInput = fontedAutoCompleteTextView3;
        this.dialog = dialog;
    }
}
