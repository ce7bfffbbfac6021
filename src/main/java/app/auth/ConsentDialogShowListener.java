/*
 * Wires the positive and negative buttons of a consent dialog once it is shown, since AlertDialog
 * buttons can only be fetched after show. Mode 0 attaches a consent check in mode 0 and a dismiss
 * handler in mode 1, and any other mode uses 1 and 2. Replacing the positive button's listener
 * means that button no longer closes the dialog by default, only when the consent check passes.
 */
package app.auth;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import app.dialog.DialogDismissClickListener;

import de.quasania.quasania.auth.LoginActivity;

public final class ConsentDialogShowListener implements DialogInterface.OnShowListener {


    public final int mode;
    public final LoginActivity activity;
    public final AlertDialog dialog;
    public final CheckBox checkBox;

    public ConsentDialogShowListener(int mode, CheckBox checkBox, AlertDialog dialog, LoginActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConsentClickListener(0, checkBox, dialog, activity));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissClickListener(dialog, 1));
                break;
            default:
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConsentClickListener(1, checkBox, dialog, activity));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissClickListener(dialog, 2));
                break;

        }
    }


}
