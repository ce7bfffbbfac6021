/*
 * Once the edit dialog is shown, replaces its positive button's click handling with an
 * EditDialogClickListener built from the owner, the name, amount and note fields, and the dialog.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.log.AppResourceHolder;

public final class ValidatedDialogShowListener implements DialogInterface.OnShowListener {

    public final ProjectSectionView owner;
    public final AlertDialog dialog;
    public final EditText nameField;
    public final EditText amountField;
    public final EditText noteField;

    public ValidatedDialogShowListener(final ProjectSectionView owner, final AlertDialog dialog, final EditText nameField, final EditText amountField, final EditText noteField) {
        this.owner=owner;
        this.dialog=dialog;
        this.nameField=nameField;
        this.amountField=amountField;
        this.noteField=noteField;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        try {
            // This has to run in onShow because AlertDialog buttons only exist once the dialog is
            // shown. A listener set directly on the button replaces the dialog's own handler, so a
            // tap no longer dismisses the dialog by itself.
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new EditDialogClickListener(this.owner, this.nameField, this.amountField, this.noteField, this.dialog, 0));
        }
        catch(final Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

}
