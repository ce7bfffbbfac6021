/*
 * Receives status messages on a Handler and turns them into progress dialog updates and toasts for
 * several screens. The mode picks the screen: 0 rating sync, 1 a settings preference summary, 2
 * bug reports, 3 store add/edit, and any other value profile updates. Each message carries a
 * Bundle with an int status and a status text. Start codes set a title and show the dialog,
 * progress codes replace its message, and finishing codes dismiss it and report the text. The
 * target is kept as a plain Object and cast per mode, so it must match the mode it was built with.
 */
package app.comments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.preference.Preference;

import app.account.OnlineSettingsFragment;
import app.log.AppResourceHolder;
import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.user.OnUserProfileFragmentInteractionListener;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserProfileFragment;

public final class ProgressDialogHandler extends Handler {

    public final ProgressDialog progressDialog;

    /**
     * Read on every message, so changing it changes how all later messages are interpreted.
     */
    public int mode;

    /**
     * Cast in handleMessage to RateDialogFragment, Preference, EditStoreActivity or
     * UserProfileFragment, depending on mode. A target of another type makes that cast throw
     * ClassCastException.
     */
    public final Object target;

    public ProgressDialogHandler(UserProfileFragment targetFragment, ProgressDialog progressDialog) {
        // Profile updates use mode 4, which lands in the default branch.
        this(targetFragment, progressDialog, 4);
    }

    public ProgressDialogHandler(ProgressDialog progressDialog, Preference targetPreference) {
        // Preference targets use mode 1.
        this.mode = 1;
        this.progressDialog = progressDialog;
        this.target = targetPreference;
    }

    public ProgressDialogHandler(OnlineSettingsFragment targetFragment, ProgressDialog progressDialog) {
        // Bug reports use mode 2. The fragment is stored, but the mode-2 branch never reads
        // target.
        this(targetFragment, progressDialog, 2);
    }

    public ProgressDialogHandler(Object target, ProgressDialog progressDialog, int mode) {
        this.mode = mode;
        this.progressDialog = progressDialog;
        this.target = target;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        switch (mode) {
            case 0: {
                // rating sync progress information
                Bundle bundle = inputMessage.getData();
                // getInt returns 0 for a missing key, which matches no case, so such a message is
                // ignored.
                int syncStatus = bundle.getInt("syncStatus");
                switch (syncStatus) {
                    case 1001: // progress started
                        progressDialog.setTitle(R.string.rate_progress_title);
                        progressDialog.setMessage(bundle.getString("syncStatusText"));
                        progressDialog.show();
                        break;
                    case 1002: // progress changed
                        progressDialog.setMessage(bundle.getString("syncStatusText"));
                        break;
                    case 9001:
                    case 9002:
                    case 9004: // finished
                        progressDialog.dismiss();
                        try {
                            // Only a NullPointerException is swallowed here, for example when
                            // getActivity() returns null after the fragment detached. The dialog
                            // has already been dismissed by then.
                            Toast.makeText(((RateDialogFragment) target).getActivity(), bundle.getString("syncStatusText"), Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            //ignore if activity was destroyed in mean time
                        }
                }
                break;
            }
            case 1: {
                Bundle bundle = inputMessage.getData();
                int syncStatus = bundle.getInt("syncStatus");
                switch (syncStatus) {
                    case 9999:
                        // Mode 1 never calls show in this handler, so each dismiss is guarded by
                        // isShowing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Preference preference = (Preference) this.target;
                        if (preference != null) {
                            try {
                                // Uses the dialog's context, so it still works after a preference
                                // has been passed without an attached fragment.
                                OnlineSettingsFragment.updateBackupStateSummary(progressDialog.getContext(), preference);
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                        break;
                    case 9001:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    default:
                        //string message
                        String toastText = bundle.getString("syncStatusText");
                        // Every other status only replaces the message text, and only while the
                        // dialog is visible.
                        if (progressDialog.isShowing()) {
                            progressDialog.setMessage(toastText);
                        }
                }
                break;
            }
            case 2: {
                // bug reporting information
                Bundle bundle = inputMessage.getData();
                int syncStatus = bundle.getInt("bugReportStatus");
                // Any status other than 1001 only updates the message. This mode never dismisses
                // the dialog.
                if (syncStatus == 1001) {
                    progressDialog.setTitle(R.string.sending_bug_report_title);
                    progressDialog.setMessage(bundle.getString("bugReportStatusText"));
                    progressDialog.show();
                } else {
                    progressDialog.setMessage(bundle.getString("bugReportStatusText"));
                }
                break;
            }
            case 3: {
                // store add/edit sync progress information
                Bundle bundle = inputMessage.getData();
                int syncStatus = bundle.getInt("syncStatus");
                switch (syncStatus) {
                    case 1001: // progress started
                        progressDialog.setTitle(R.string.edit_store_sending_progress_title);
                        progressDialog.setMessage(bundle.getString("syncStatusText"));
                        progressDialog.show();
                        break;
                    case 1002: // progress changed
                        progressDialog.setMessage(bundle.getString("syncStatusText"));
                        break;
                    case 9001:
                    case 9002:
                    case 9004: // finished
                        progressDialog.dismiss();
                        try {
                            // The target is the activity itself and serves as the toast context.
                            Toast.makeText(((EditStoreActivity) target), bundle.getString("syncStatusText"), Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            //ignore
                        }
                }
                break;
            }
        default: // profile update progress information
            // The whole branch is wrapped so that a failed cast or a null bundle text is logged
            // instead of propagating out of handleMessage.
            try {
                Bundle bundle = inputMessage.getData();
                int syncStatus = bundle.getInt("syncStatus");
                switch (syncStatus) {
                    case 1001: // progress started
                        progressDialog.setTitle(R.string.update_profile_posting_update_progress_title);
                        progressDialog.setMessage(bundle.getString("syncStatusText"));
                        progressDialog.show();
                        break;
                    case 1002:
                    case 1003: // progress changed
                        progressDialog.setMessage(bundle.getString("syncStatusText"));
                        break;
                    case 9001:
                    case 9002:
                    case 9004: // finished
                        progressDialog.dismiss();
                        String toastText = bundle.getString("syncStatusText");
                        UserProfileFragment fragment = (UserProfileFragment) target;
                        OnUserProfileFragmentInteractionListener listener = fragment.listener;
                        if (listener != null) {
                            // The listener is cast to UserAccountActivity. Any other
                            // implementation throws here, and the outer catch logs it.
                            UserAccountActivity activity = (UserAccountActivity) listener;
                            try {
                                // The activity's previous toast is cancelled first, so rapid
                                // results replace each other instead of queuing.
                                if (activity.toast != null) {
                                    activity.toast.cancel();
                                }
                                activity.toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                                activity.toast.show();
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                        break;
                    case 9003: // not allowed
                        progressDialog.dismiss();
                        ((UserProfileFragment) target).showToast(R.string.update_profile_fail_not_allowed, Toast.LENGTH_LONG);
                        break;
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }
}
