package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The alert dialog builder that the app's screens use: an {@link AlertDialog.Builder} that can
 * also put a custom view in place of the title and take a cancel listener.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    private View customTitle;
    private DialogInterface.OnCancelListener cancelListener;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder setCustomTitle(View customTitle) {
        this.customTitle = customTitle;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (customTitle != null) {
            dialog.setCustomTitle(customTitle);
        }
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
