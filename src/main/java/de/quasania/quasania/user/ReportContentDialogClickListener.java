/*
 * Handles dialog buttons on the report screen by closing the activity. Neither the action field
 * nor the which argument changes the outcome, since both the default branch and case 1 call
 * finish.
 */
package de.quasania.quasania.user;

import android.content.DialogInterface;

public final class ReportContentDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ReportContentActivity activity;

    public ReportContentDialogClickListener(ReportContentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            default:
                activity.finish();
                break;
            case 1:
                activity.finish();
                break;
        }
    }
}
