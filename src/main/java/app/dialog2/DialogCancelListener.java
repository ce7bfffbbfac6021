package app.dialog2;

import android.content.DialogInterface;

import app.checks.ComparisonUtils;

/**
 * Cancels the wrapped dialog when the dialog interface is cancelled.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Callback method invoked when the dialog is cancelled.
     *
     * @param dialog The dialog that was cancelled.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the platform dialog is forwarded to the wrapped CancelableDialog. A null
        // dialog passed to the constructor fails here, not at construction.
        CancelableDialog cancelableDialog = this.dialog;
        ComparisonUtils.checkParameterNotNull(cancelableDialog, "this$0");
        cancelableDialog.cancel();
    }

    public DialogCancelListener(CancelableDialog dialog) {
        this.dialog = dialog;
    }

    public final CancelableDialog dialog;
}
