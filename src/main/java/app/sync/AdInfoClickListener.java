/*
 * Reacts to a view click according to the action code fixed at construction. Code 0 shows a
 * cancelable dialog whose message and positive-button label depend on whether SyncManager reports
 * an active subscription. Any other code sends the activity back as if Back were pressed. Failures
 * in either branch are logged through AppResourceHolder and go no further than the click handler.
 */
package app.sync;

import android.app.Activity;
import android.view.View;

import app.auth.DialogClickListener;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;

import de.quasania.quasania.R;

/**
 * Both fields are final, so one listener always performs the same action on the same activity.
 */
public final class AdInfoClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;

    public AdInfoClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int which = action;
        Activity activity = this.activity;
        switch (which) {
            // Show the ad info dialog
            case 0:
                try {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                    alertDialogBuilder.setTitle(R.string.ad_info_title);
                    alertDialogBuilder.setMessage(SyncManager.getInstance().isSubscribed() ? R.string.ad_info_text_supporting : R.string.ad_info_text_not_supporting);
                    // Whatever its label, the positive button hands off to a DialogClickListener
                    // built with code 2; the negative button has no listener and only dismisses
                    // the dialog.
                    alertDialogBuilder.setPositiveButton(SyncManager.getInstance().isSubscribed() ? R.string.ad_info_settings_button : R.string.learn_more, new DialogClickListener(activity, 2));
                    alertDialogBuilder.setNegativeButton(R.string.close_button, null);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.show();
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            // Any other action navigates back
            default:
                try {
                    activity.onBackPressed();
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
        }
    }
}
