/*
 * Handles clicks on sync and battery preferences, picking its behavior from the action id given at
 * construction. One id hides the battery preference when optimizations are already ignored, or
 * else shows a three-button warning dialog. Another wipes the per-user sync bookkeeping, files a
 * silent bug report and starts SyncIntentService with forceReInit. Any other id uploads pending
 * events through the same service. Both service runs report back through a Messenger that wraps a
 * ProgressDialogHandler built on a non-cancelable progress dialog and the stored preference.
 */
package app.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Messenger;
import android.widget.Toast;

import androidx.preference.Preference;

import de.quasania.quasania.R;
import de.quasania.quasania.syncservice.SyncIntentService;

import app.comments.ProgressDialogHandler;
import app.dialog.MultiDialogShowListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import map.cluster.BackgroundTask;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import androidx.appcompat.app.AlertDialog;

/**
 * This class is the preference click listener for the sync and battery related settings buttons.
 */

public final class SyncPreferenceListener implements Preference.OnPreferenceClickListener {

    /**
     * Ids for the two named branches; any other id, such as 2, runs the pending-event upload in
     * the default branch.
     */
    private static final int ACTION_DISABLE_BATTERY_MANAGEMENT = 0;
    private static final int ACTION_COMPLETE_DATABASE_OUTDATED = 1;

    public final int actionId;
    /**
     * The preference given at construction, used instead of the click argument both for hiding it
     * and for progress updates.
     */
    public final Preference preference;
    public final OnlineSettingsFragment fragment;

    /**
     * Constructor of the class.
     *
     * @param fragment The settings fragment this listener belongs to.
     * @param pref The preference for which this listener is called.
     * @param actionId The id of the action to perform on click.
     */
    public SyncPreferenceListener(OnlineSettingsFragment fragment,
                                  Preference pref,
                                  int actionId) {

        this.actionId = actionId;
        this.fragment = fragment;
        this.preference = pref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (actionId) {
            case ACTION_DISABLE_BATTERY_MANAGEMENT:
                // When the app already ignores battery optimizations the entry has nothing left to
                // do, so it is hidden and the click ends early.
                if(AppUtils.getInstance().isIgnoringBatteryOptimizations(fragment.getActivity())) {
                    this.preference.setVisible(false);
                    Toast.makeText(fragment.getContext(), R.string.battery_management_settings_already_disabled_toast,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setCancelable(false);
                builder.setTitle(R.string.battery_management_warning_title);
                builder.setMessage(R.string.battery_management_warning_text_in_settings);
                // All three buttons are created without listeners here; the
                // MultiDialogShowListener set below receives the fragment, the code 4 and the
                // dialog once it appears.
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.setPositiveButton(R.string.tutorial, null);
                builder.setNeutralButton(R.string.battery_management_warning_settings_button, null);
                Dialog dialog = builder.create();
                dialog.setOnShowListener(new MultiDialogShowListener(fragment, 4, dialog));
                dialog.show();
                break;
            case ACTION_COMPLETE_DATABASE_OUTDATED:
                // When offline the whole reset is skipped and only a toast is shown, so nothing is
                // cleared unless the service can be started right after.
                if (AppUtils.getInstance().isOnline()) {
                    // All local and server sync timestamps are set to 0 for the current user,
                    // together with the notification reset and the chat-related keys below, before
                    // the service is started.
                    SyncManager.getInstance().putPrefForUser(0L, "syncAppLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncStoresLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncStoresServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncUsersLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncUsersServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncMarketsLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncMarketsServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncAppConfigurationLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncAppConfigurationServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncRatingsServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncRatingsLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncCommentsServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncCommentsLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncFavoritesServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncFavoritesLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncNotesServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncNotesLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncProjectsServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncProjectsLocalTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncPhotosServerTs");
                    SyncManager.getInstance().putPrefForUser(0L, "syncPhotosLocalTs");
                    SyncManager.getInstance().resetNotifications();
                    SyncManager.getInstance().removePref("chtlts");
                    SyncManager.getInstance().removePref("intCM");
                    // Reset server timestamp of chat overview
                    SyncManager.getInstance().removePref("us_chtOvServerTs");
                    SyncManager.getInstance().removePref("us_chtOvLocalTs");
                    // Prefix removal clears every key beginning with cts_ or ctl_, whatever its
                    // suffix.
                    SyncManager.getInstance().removePrefsWithPrefix("cts_");
                    SyncManager.getInstance().removePrefsWithPrefix("ctl_");
                    final ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity(), R.style.ProgressDialogStyle);
                    progressDialog.setTitle(R.string.app_database_integrity_check_title);
                    progressDialog.setMessage(fragment.getString(R.string.app_database_outdated_progress_initial_message));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Log the integrity check and upload a silent bug report
                    AppResourceHolder.getInstance().logException(new Exception("IntegrityCheck"));
                    new BugReportTask(fragment, null, null, true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{AppResourceHolder.getInstance().writeErrorReport()});
                    // The handler ties service messages to the progress dialog and the preference;
                    // the same Messenger is passed to the service as msgSyncService.
                    Messenger messenger = new Messenger(new ProgressDialogHandler(progressDialog, this.preference));
                    // Start service to update databases
                    Intent msgIntent = new Intent(fragment.getActivity(), SyncIntentService.class);
                    msgIntent.putExtra("msgSyncService", messenger);
                    // forceReInit is set only in this branch; method SD tells this run apart from
                    // the SB upload in the default branch.
                    msgIntent.putExtra("forceReInit", true);
                    msgIntent.putExtra("method", "SD");
                    fragment.getActivity().startService(msgIntent);
                    // RAM-Cache leeren
                    com.bumptech.glide.Glide.get(fragment.getActivity().getApplicationContext()).clearMemory();
                    try {
                        // A failure to create or start the cluster task is only logged, so the
                        // sync service that was already started keeps running.
                        BackgroundTask backgroundTask = new BackgroundTask(2, fragment);
                        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // A null map counts as zero events, so both null and empty take the
                // nothing-to-upload branch; for example, 3 pending events while online start the
                // upload.
                ConcurrentHashMap pendingEvents = SyncManager.getInstance().pendingEvents;
                if ((pendingEvents == null ? 0 : pendingEvents.size()) > 0) {
                    if (AppUtils.getInstance().isOnline()) {
                        final ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity(), R.style.ProgressDialogStyle);
                        progressDialog.setTitle(R.string.preference_backup_progress_title);
                        progressDialog.setMessage(fragment.getString(R.string.app_database_outdated_progress_initial_message));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        Messenger messenger = new Messenger(new ProgressDialogHandler(progressDialog, this.preference));
                        // Start service to update databases
                        Intent msgIntent = new Intent(fragment.getActivity(), SyncIntentService.class);
                        msgIntent.putExtra("msgSyncService", messenger);
                        msgIntent.putExtra("method", "SB");
                        // Only method SB is sent here, without forceReInit, and none of the stored
                        // timestamps are touched first.
                        fragment.getActivity().startService(msgIntent);
                    } else {
                        Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.preference_backup_state_preference_entry_nothing_to_upload_toast,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Returning false leaves the click unconsumed, so the Preference goes on with its default
        // handling.
        return false;
    }
}
