/*
 * Once the activity's alertDialog is shown, attaches a ViewClickListener to its positive button.
 * Variant 0 gives action 0; any other variant gives action 1. Because the listener is set on the
 * button view itself, clicking it no longer dismisses the dialog automatically.
 */
package app.dialog;

import android.content.DialogInterface;

import de.quasania.quasania.MainActivity;

public final class MainDialogShowListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final MainActivity activity;

    public MainDialogShowListener(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (variant) {
            case 0:
                activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ViewClickListener(activity, 0));
                break;
            default:
                activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ViewClickListener(activity, 1));
        }
    }
}
