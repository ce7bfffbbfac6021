package app.dialog;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.ui.SyncHandlerCallback;

import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

/**
 * Button handler for dialogs raised from MenuActivity. The action code picks the reaction, and
 * several codes share one branch so each caller keeps its own code. Any code not listed falls
 * through to the battery optimization settings.
 */
public final class MenuDialogListener implements DialogInterface.OnClickListener
{
    // Instance fields
    public final int action;
    public final MenuActivity activity;

    // Explicit value constructor
    public MenuDialogListener(MenuActivity menuActivity, int action)
    {
        // Preset local variables to instance fields
        this.action = action;
        this.activity = menuActivity;
    }

    // Dialog click action
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Get the dialog action to perform
        switch(this.action) {
            // Open the store listing, then close the app
            case 0:
            case 3:
                // The app closes whether or not the store listing opened, so a failed open only
                // adds the toast before finishAffinity.
                if (!AppUtils.getInstance().openPlayStore())
                    Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                activity.finishAffinity();
                break;

            // Sync missing data
            case 1:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
                // Does the device have Internet ?
                if (!AppUtils.getInstance().isOnline())
                    Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                else {
                    // Show the sync progress dialog
                    activity.progressDialog.setTitle(R.string.app_database_outdated_progress_dialog_title);
                    activity.progressDialog.setMessage(activity.getString(R.string.app_database_outdated_progress_initial_message));
                    activity.progressDialog.setCancelable(false);
                    // Made non-cancelable before show, so the user cannot dismiss the progress
                    // dialog while the sync runs.
                    activity.progressDialog.show();

                    // Create the sync callback once, then start syncing
                    if (activity.mHandler == null)
                        activity.mHandler = new SyncHandlerCallback(activity, 5);
                    // The callback is created only when none exists, so repeated sync clicks reuse
                    // the same SyncHandlerCallback before startManualSync.
                    activity.startManualSync();
                }
                break;

            // Remove the account and restart the app
            case 2:
            case 5:
                // Accounts are removed before the restart, so the restarted app comes up without
                // them.
                LoginActivity.clearAccounts(AccountManager.get(activity));
                AppUtils.getInstance().restartApp();
                break;

            // Open the support page
            case 4:
                try {
                    activity.startActivity(new Intent(activity, SupportUsActivity.class));
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;

            // App review: rate in the store and stop asking
            case 6:
                if (!AppUtils.getInstance().openPlayStore())
                    Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                // Cleared even when the store listing failed to open, unlike case 7, which clears
                // it only after the contact screen starts.
                SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "askForSecondRating");
                break;

            // App review: open the contact form and stop asking
            case 7:
                try {
                    activity.startActivity(new Intent(activity, SocialMediaContactActivity.class));
                    // Written only after startActivity returns. If the launch throws, the
                    // preference keeps its value.
                    SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "askForSecondRating");
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;

            // Install Play Services from the store
            case 14:
                // Load the Google Play Store page
                try {
                    // Build and trigger the Play Store intent
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                    // The task is finished before the store intent starts. A failed launch still
                    // closes the app through the catch.
                    activity.finishAndRemoveTask();
                    activity.startActivity(marketIntent);
                }
                // Report the error and close the app
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); activity.finishAndRemoveTask(); }

                break;

            // Open the battery optimization settings
            default:
                try {
                    Intent settingsIntent = new Intent();
                    // Set by action string. If no screen answers it, startActivity throws, which
                    // is logged and shown as a short toast.
                    settingsIntent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    activity.startActivity(settingsIntent);
                }
                catch(Exception err) {
                    AppResourceHolder.getInstance().logException(err);
                    Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
