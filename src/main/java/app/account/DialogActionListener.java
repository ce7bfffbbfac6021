/*
 * Runs one settings action when a dialog button it is attached to is clicked, chosen by the action
 * id given at construction. The fragment supplies the context for starting activities, building
 * the progress dialog and showing toasts. Neither the clicked button nor the dialog is consulted,
 * so which button triggers the action depends only on where the dialog registers this listener.
 */
package app.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;

import app.auth.BackgroundTask;
import app.log.AppResourceHolder;
import app.sync.SyncManager;

/**
 * Click listener for the dialogs of the settings, performing the action chosen on construction
 * if the corresponding button is clicked.
 */

public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Action ids matched in onClick; any other id, for example 3, falls to the default branch that
     * opens the battery optimization settings.
     */
    private static final int ACTION_RESET_AFTER_USER_SWITCH = 0;
    private static final int ACTION_SHOW_SUPPORT_US_ACTIVITY = 1;
    private static final int ACTION_SHOW_SUPPORT_US_ACTIVITY_FROM_PREFERENCE = 2;

    public final int actionId;
    public final OnlineSettingsFragment fragment;

    /**
     * Constructor of the class.
     *
     * @param fragment The settings fragment this listener belongs to.
     * @param actionId The id of the action to perform on click.
     */
    public DialogActionListener(OnlineSettingsFragment fragment,
                                int actionId) {

        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        switch (actionId) {
            case ACTION_RESET_AFTER_USER_SWITCH:
                // The dialog is not cancelable and is handed to the BackgroundTask together with
                // the fragment; this listener never dismisses it itself.
                ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity(), R.style.ProgressDialogStyle);
                progressDialog.setMessage(fragment.getActivity().getString(R.string.preferences_restarting));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The flag is written before the task starts, so the task runs with the per-user
                // newUser1stLogin preference already false.
                SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "newUser1stLogin");
                new BackgroundTask(fragment, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            case ACTION_SHOW_SUPPORT_US_ACTIVITY:
                fragment.startActivity(new Intent(fragment.getActivity(), SupportUsActivity.class));
                // The host activity is finished after the support activity starts, so the support
                // screen takes the place of the settings screen; a failure to finish, such as a
                // null activity, is only logged.
                try {
                    fragment.getActivity().finish();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            // Same steps as the previous case, kept under its own id.
            case ACTION_SHOW_SUPPORT_US_ACTIVITY_FROM_PREFERENCE:
                fragment.startActivity(new Intent(fragment.getActivity(), SupportUsActivity.class));
                try {
                    fragment.getActivity().finish();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            default:
                Intent batteryManagementIntent;
                // If no activity handles the settings action, the error is logged and a short
                // toast is shown rather than letting the click crash.
                try {
                    batteryManagementIntent = new Intent();
                    batteryManagementIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    fragment.startActivity(batteryManagementIntent);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(fragment.getContext(), R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
