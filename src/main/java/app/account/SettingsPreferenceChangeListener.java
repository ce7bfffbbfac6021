/*
 * Applies changes to online account checkboxes on OnlineSettingsFragment, with the setting chosen
 * by the action code. Every branch returns false, so the framework never stores the value; the box
 * changes only through setChecked, and only where the change was taken. Ads and sponsored
 * notifications may be changed only by subscribed users; others get a dialog whose learn-more
 * button goes to DialogActionListener. The other settings need a connection. One runs in
 * AsyncActionTask behind a progress dialog, and three store the value and hand a sync event to
 * SyncManager.
 */
package app.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.dialog.AlertDialogBuilder;
import app.dialog2.AsyncActionTask;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.syncservice.PublishProjectsInDachOnlySyncEvent;
import de.quasania.quasania.syncservice.SetFindableEvent;
import de.quasania.quasania.syncservice.ShowDachProjectsOnlySyncEvent;
import de.quasania.quasania.syncservice.SyncIntentService;

import java.io.Serializable;

public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * Settings by key: 0 ads, 1 the newsletter task, 2 and 3 the two region-only privacy flags, 4
     * findability, and any other value sponsored notifications.
     */
    public final int action;
    public final OnlineSettingsFragment fragment;
    public final CheckBoxPreference preference;

    @Override
    public final boolean onPreferenceChange(Preference changed, Object value) {
        switch (action) {
            case 0:
                // Non-subscribers cannot change this flag; their box stays as it was because
                // nothing is stored and false is returned.
                if (SyncManager.getInstance().isSubscribed()) {
                    SyncManager.getInstance().putPrefForUser((Boolean) value, "us_showAds");
                    preference.setChecked((Boolean) value);
                } else {
                    Context context = fragment.getActivity();
                    AlertDialogBuilder dialog = new AlertDialogBuilder(context);
                    dialog.setTitle(R.string.preference_ads_dialog_not_allowed_title);
                    dialog.setMessage(R.string.preference_ads_dialog_not_allowed_text);
                    // Learn more goes to DialogActionListener with action 1, and OK only closes
                    // the dialog.
                    dialog.setPositiveButton(R.string.learn_more, new DialogActionListener(fragment, 1));
                    dialog.setNegativeButton(R.string.ok_button, null);
                    dialog.show();
                }
                return false;

            case 1:
                if (AppUtils.getInstance().isOnline()) {
                    Activity activity = fragment.getActivity();
                    ProgressDialog syncItemProgress = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                    syncItemProgress.setTitle(R.string.preferences_newsletter_subscription_change_status_title);
                    syncItemProgress.setMessage(fragment.getString(R.string.preferences_newsletter_subscription_change_status_message));
                    syncItemProgress.show();
                    // The checkbox is not set here. The new Boolean, the progress dialog, the
                    // fragment and this preference all go to AsyncActionTask, which runs on the
                    // shared thread pool rather than the default serial executor.
                    new AsyncActionTask(syncItemProgress, fragment, preference).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{(Boolean) value});
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();

                }
                return false;

            case 2:
                if (AppUtils.getInstance().isOnline()) {
                    // The flag is stored locally before the event is queued, so the local value is
                    // set even if starting the sync service below fails.
                    SyncManager.getInstance().putPrefForUser((Boolean) value, "us_privacyPublishProjectsInDachOnly");
                    // queue the change as a user event and start the sync service to send it
                    SyncManager syncManager = SyncManager.getInstance();
                    PublishProjectsInDachOnlySyncEvent event = new PublishProjectsInDachOnlySyncEvent((Boolean) value);
                    // loadNotes is called while pendingEvents is still null, before the put below
                    // uses it.
                    if (syncManager.pendingEvents == null) {
                        syncManager.loadNotes();
                    }
                    // The key joins a fixed prefix with the current user key, giving one key per
                    // user for this setting.
                    syncManager.pendingEvents.put("pub_dach_only_" + syncManager.getUserKey(), event);
                    syncManager.flushEvents(false);
                    try {
                        Intent intent = new Intent(syncManager.context, SyncIntentService.class);
                        intent.putExtra("syncMode", "userEvents");
                        // Asks SyncIntentService to run in userEvents mode; an exception from
                        // starting it is only logged, and setChecked and clearCache after the try
                        // still run.
                        syncManager.getContext().startService(intent);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    preference.setChecked((Boolean) value);
                    SyncManager.getInstance().clearCache();
                } else {
                    // Offline, nothing is stored or queued, and the box keeps its old state.
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 3:
                if (AppUtils.getInstance().isOnline()) {
                    SyncManager.getInstance().putPrefForUser((Boolean) value, "us_privacyOnlyShowDachProjects");
                    // queue the change as a user event and start the sync service to send it
                    SyncManager syncManager = SyncManager.getInstance();
                    ShowDachProjectsOnlySyncEvent event = new ShowDachProjectsOnlySyncEvent((Boolean) value);
                    // Same steps as action 2, with the show-only flag, its own event type and its
                    // own key prefix.
                    if (syncManager.pendingEvents == null) {
                        syncManager.loadNotes();
                    }
                    syncManager.pendingEvents.put("show_dach_only_" + syncManager.getUserKey(), event);
                    syncManager.flushEvents(false);
                    try {
                        Intent intent = new Intent(syncManager.context, SyncIntentService.class);
                        intent.putExtra("syncMode", "userEvents");
                        syncManager.getContext().startService(intent);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    preference.setChecked((Boolean) value);
                    SyncManager.getInstance().clearCache();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            case 4:
                if (AppUtils.getInstance().isOnline()) {
                    SyncManager.getInstance().putPrefForUser((Boolean) value, "us_userFindable");
                    // This setting queues its event through queueSetFindable instead of the inline
                    // queue-and-start steps used by actions 2 and 3.
                    SyncManager.getInstance().queueSetFindable(new SetFindableEvent((Boolean) value));
                    preference.setChecked((Boolean) value);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return false;

            default:
                // Gated like action 0: only subscribed users may change sponsored notifications,
                // and others get a dialog whose learn-more button uses DialogActionListener action
                // 2.
                if (SyncManager.getInstance().isSubscribed()) {
                    SyncManager.getInstance().putPrefForUser((Boolean) value, "us_notificationSponsored");
                    preference.setChecked((Boolean) value);
                } else {
                    Context context = fragment.getActivity();
                    AlertDialogBuilder dialog = new AlertDialogBuilder(context);
                    dialog.setTitle(R.string.preference_disable_sponsored_notifications_dialog_not_allowed_title);
                    dialog.setMessage(R.string.preference_disable_sponsored_notifications_dialog_not_allowed_text);
                    dialog.setPositiveButton(R.string.learn_more, new DialogActionListener(fragment, 2));
                    dialog.setNegativeButton(R.string.ok_button, null);
                    dialog.show();
                }
        }

        // Reached only from the default branch; every path returns false.
        return false;
    }

    public SettingsPreferenceChangeListener(OnlineSettingsFragment fragment, CheckBoxPreference preference, int action) {
        this.action = action;
        this.fragment = fragment;
        this.preference = preference;
    }

}
