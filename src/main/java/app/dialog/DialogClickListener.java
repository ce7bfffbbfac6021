/*
 * Maps one integer action, chosen at construction, to what a dialog button click does on the
 * MainActivity. Most actions close the whole task with finishAffinity, and action 2 starts account
 * selection. Action 4 starts a sync behind a non-cancelable progress dialog, or, when offline,
 * shows a toast and re-enters handleOutdatedDatabase. The which argument is never read, so every
 * button given the same listener behaves the same.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import app.sync.AppUtils;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // The activity is finished whether or not openPlayStore succeeds; a failure only
                // adds a toast first.
                if (!AppUtils.getInstance().openPlayStore()) {
                    Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                }
                activity.finishAffinity();
                break;
            case 1:
                activity.finishAffinity();
                break;
            case 2:
                activity.selectAccount();
                break;
            case 3:
                activity.finishAffinity();
                break;
            case 4:
                if (AppUtils.getInstance().isOnline()) {
                    // The progress dialog is set up and shown before startSync so that
                    // MainActivityHandler's status messages can update its text while the sync
                    // runs.
                    activity.progressDialog.setTitle(R.string.app_database_outdated_progress_dialog_title);
                    activity.progressDialog.setMessage(activity.getString(R.string.app_database_outdated_progress_initial_message));
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.show();
                    activity.startSync(true);
                } else {
                    Toast.makeText(activity, R.string.app_database_outdated_toast_enable_network, Toast.LENGTH_LONG).show();
                    // When offline, control goes back to handleOutdatedDatabase instead of
                    // syncing.
                    activity.handleOutdatedDatabase();
                }
                break;
            default:
                activity.finishAffinity();
        }
    }
}
