/*
 * Dialog button listener that cancels the AlertDialog given to its constructor; action 0 to 3 and
 * any other value all lead to the same cancel call.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public final int action;
    public final AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The dialog that gets cancelled is the stored field, not the onClick parameter, so the
        // listener acts on whichever dialog it was built with.
        switch (action) {
            case 0:
                this.dialog.cancel();
                return;
            case 1:
                this.dialog.cancel();
                return;
            case 2:
                this.dialog.cancel();
                return;
            case 3:
                this.dialog.cancel();
                return;
            default:
                this.dialog.cancel();
                return;
        }

    }

    public DialogCancelListener(AlertDialog dialog, int action) {
        super();
        this.action = action;
        this.dialog = dialog;
    }

}
