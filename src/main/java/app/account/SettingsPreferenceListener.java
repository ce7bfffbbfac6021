/*
 * Handles clicks and one value change on OnlineSettingsFragment, using the action code to pick
 * what a click does. Most clicks open another screen or a web page through fragment.startActivity.
 * Several of them do so only when a connection exists and show a toast otherwise. Logout asks for
 * confirmation through a dialog whose yes button uses DialogActionListener. Bug reports and chat
 * permission changes start background tasks fed by a progress dialog. Every path returns false, so
 * a click still gets the framework's own handling and a changed value is never stored by the
 * framework.
 */
package app.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Messenger;
import android.widget.Toast;

import androidx.preference.Preference;

import app.comments.ProgressDialogHandler;
import app.core.PreloadDefaults;
import app.dialog.AlertDialogBuilder;
import app.dialog2.AsyncActionTask;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.IntroScreenActivity;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.pr.InfoActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;
import de.quasania.quasania.settings.ChangeMailActivity;
import de.quasania.quasania.settings.ChangePasswordActivity;
import de.quasania.quasania.settings.ChangeUsernameActivity;
import de.quasania.quasania.settings.CreditsActivity;
import de.quasania.quasania.settings.DeleteAccountActivity;
import de.quasania.quasania.user.UserListOverlayActivity;

import java.io.Serializable;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Read only by onPreferenceClick. Codes 0, 1 and 3 to 15 have their own branches, while 2 and
     * any other value open the FAQ page.
     */
    public final int action;
    public final OnlineSettingsFragment fragment;

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        switch (action) {
            case 0: {
                Activity activity = fragment.getActivity();
                // Instantiate an Intent to define the action
                Intent settingsIntent = new Intent(activity, ChooseLocationActivity.class);
                settingsIntent.putExtra("whatIsRequested", "home");
                /* Launch new Activity using the Intent instance */
                fragment.startActivity(settingsIntent);
                return false;
            }

            case 1:
                // Users for whom none of the three premium checks is true are sent to
                // SupportUsActivity; anyone premium through any of them gets the store's
                // subscription page instead.
                if (!SyncManager.getInstance().isPaypalPremium() && !SyncManager.getInstance().isGooglePremium() && !SyncManager.getInstance().isSubscriptionPremium()) {
                    Activity activity = fragment.getActivity();
                    Intent settingsIntent = new Intent(activity, SupportUsActivity.class);
                    fragment.startActivity(settingsIntent);

                    try {
                        // The host activity is finished after the new screen is started; a failure
                        // here, such as the fragment having no activity, is only logged.
                        fragment.getActivity().finish();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                } else {
                    try {

                        // The subscription page address carries the stored us_sku value, empty
                        // when unset, and PreloadDefaults.keyPrefixE as the package.
                        Uri uri = Uri.parse(
                                "https://play.google.com/store/account/subscriptions?sku=" + SyncManager.getInstance().getStringPref("us_sku", "") + "&package=" + PreloadDefaults.keyPrefixE);
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                    } catch (Exception e) {
                        // If no app can open the page, the error is logged and a non-cancelable
                        // dialog says the store could not be opened.
                        AppResourceHolder.getInstance().logException(e);
                        Context context = fragment.getContext();
                        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
                        dialog.setTitle(R.string.preference_supporter_failed_to_open_play_store);
                        dialog.setMessage(R.string.preference_supporter_failed_to_open_play_store_text);
                        dialog.setPositiveButton(R.string.ok_button, null);
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                }
                return false;

            case 3:
                try {

                    // The connection check sits inside the try, so any exception while opening the
                    // blocked list is logged instead of thrown.
                    if (!AppUtils.getInstance().isOnline())
                        Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_SHORT).show();
                    else {
                        Context context = fragment.getContext();
                        Intent intent = new Intent(context, UserListOverlayActivity.class);
                        // Mode 1 is sent together with the header text for users blocked by you.
                        intent.putExtra("mode", 1);
                        intent.putExtra("headerText", fragment.getString(R.string.user_list_blocked_by_you));
                        fragment.startActivity(intent);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;

            case 4: {
                Activity activity = fragment.getActivity();
                Intent settingsIntent = new Intent(activity, InfoActivity.class);
                // Title and text go as resource ids (ints), and only the colorized part is turned
                // into a string here.
                settingsIntent.putExtra("title", R.string.preference_backup_info_title);
                settingsIntent.putExtra("text", R.string.preference_backup_info_text);
                settingsIntent.putExtra("colorizedText", fragment.getString(R.string.preference_backup_info_text_colorized_part));
                fragment.startActivity(settingsIntent);
                return false;
            }

            case 5:
                if (AppUtils.getInstance().isOnline()) {
                    Activity activity = fragment.getActivity();
                    // The progress dialog is not shown here. It goes to both the handler and
                    // BugReportTask, and the Messenger wraps the handler so the task can send it
                    // messages.
                    ProgressDialog bugReportProgress = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                    ProgressDialogHandler bugReporthandler = new ProgressDialogHandler(fragment, bugReportProgress);
                    Messenger bugReportHandlerMessenger = new Messenger(bugReporthandler);
                    // The error report file is written on this thread before the task starts, and
                    // it is passed as the task's only argument.
                    new BugReportTask(fragment, bugReportProgress, bugReportHandlerMessenger, false)
                            .execute(new java.io.File[]{AppResourceHolder.getInstance().writeErrorReport()});
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 6: {
                Activity activity = fragment.getActivity();
                Intent settingsIntent = new Intent(activity, CreditsActivity.class);
                fragment.startActivity(settingsIntent);
                return false;
            }

            case 7:
                try {
                    // Terms of use page, with the language picked by isGerman; a failure to open
                    // it is only logged, and the user sees no message.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.craft-de.example/app-nutzungsbedingungen" :
                            "https://www.craft-app.example/terms-of-use/"));
                    fragment.startActivity(intent);

                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;

            case 8:
                try {
                    // Privacy page, handled the same way as the terms of use above.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.craft-de.example/app-datenschutzerklaerung" :
                            "https://www.craft-app.example/privacy-policy/"));
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;

            case 9:
                // show the welcome screen again
                try {
                    Activity activity = fragment.getActivity();
                    Intent loginIntent = new Intent(activity, IntroScreenActivity.class);
                    loginIntent.putExtra("mode", 1);
                    fragment.startActivity(loginIntent);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;

            case 10: {
                // ask if the user really wants to log out
                Activity activity = fragment.getActivity();
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                dialog.setTitle(R.string.preferences_account_logout_dialog_title);
                dialog.setMessage(R.string.preferences_account_logout_dialog_message);
                dialog.setNegativeButton(R.string.no_button, null);
                // Only the yes button acts, through DialogActionListener action 0; no just closes
                // the dialog.
                dialog.setPositiveButton(R.string.yes_button, new DialogActionListener(fragment, 0));
                dialog.show();
                return false;
            }

            case 11:
                // Actions 11 to 14 share one shape: with a connection they open the password,
                // username, mail or account deletion screen, and without one they show a long
                // toast.
                if (AppUtils.getInstance().isOnline()) {
                    Activity activity = fragment.getActivity();
                    Intent settingsIntent = new Intent(activity, ChangePasswordActivity.class);
                    fragment.startActivity(settingsIntent);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 12:
                if (AppUtils.getInstance().isOnline()) {
                    Activity activity = fragment.getActivity();
                    Intent settingsIntent = new Intent(activity, ChangeUsernameActivity.class);
                    fragment.startActivity(settingsIntent);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 13:
                if (AppUtils.getInstance().isOnline()) {
                    Activity activity = fragment.getActivity();
                    Intent settingsIntent = new Intent(activity, ChangeMailActivity.class);
                    fragment.startActivity(settingsIntent);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 14:
                if (AppUtils.getInstance().isOnline()) {
                    Activity activity = fragment.getActivity();
                    Intent settingsIntent = new Intent(activity, DeleteAccountActivity.class);
                    fragment.startActivity(settingsIntent);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 15: {
                Activity activity = fragment.getActivity();
                // The contact screen is opened with showSupportUs set to true, with no connection
                // check, as for the location, info and credits screens.
                Intent i = new Intent(activity, SocialMediaContactActivity.class);
                i.putExtra("showSupportUs", true);
                fragment.startActivity(i);
                return false;
            }

            default:
                try {
                    /* the user <might> not have a web browser installed... */
                    Uri uri = Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.craft-de.example/app-faq/" :
                            "https://www.craft-app.example/faq/");
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    // Unlike the terms and privacy branches, a failure here also tells the user
                    // that no browser was found.
                    Toast.makeText(fragment.getContext(), R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
                }
        }

        return false;
    }

    @Override
    public final boolean onPreferenceChange(Preference changed, Object value) {
        try {
            // The new value arrives as a String and is parsed to an int, e.g. "2" gives 2; a
            // non-numeric value throws, the catch logs it, and nothing else happens.
            int chatPermission = Integer.valueOf((String) value);
            if (AppUtils.getInstance().isOnline()) {
                // The summary update runs before the progress dialog and the task, and only when
                // online.
                fragment.updateChatPermissionSummary();
                ProgressDialog syncItemProgress = new ProgressDialog(fragment.getActivity(), R.style.ProgressDialogStyle);
                syncItemProgress.setTitle(R.string.preferences_chatable_change_status_title);
                syncItemProgress.setMessage(fragment.getString(R.string.preferences_chatable_change_status_message));
                syncItemProgress.show();
                // The task gets fragment.chatPermissionPreference rather than the changed
                // argument, with the parsed int as its only parameter, and it runs on the shared
                // thread pool.
                new AsyncActionTask(syncItemProgress, fragment, fragment.chatPermissionPreference).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{chatPermission});
            } else {
                Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // Always false, whether online, offline or after an error, so the framework does not store
        // the new value.
        return false;
    }

    public SettingsPreferenceListener(OnlineSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

}
