package app.dialog;

import android.content.DialogInterface;

/**
 * Button that only closes its dialog, e.g. "not now" of the menu's rating reminder: nothing is
 * stored, so the reminder may come again.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
