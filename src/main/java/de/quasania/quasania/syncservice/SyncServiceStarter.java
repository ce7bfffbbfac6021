/*
 * On boot or app update, schedules recurring background work: it reads a sync interval from
 * preferences, registers periodic content sync for the chosen user account, schedules a sync job
 * or a repeating alarm depending on API level, and on newer devices adds a chat retrieval job. Two
 * static flags record what was scheduled, and exceptions are logged rather than escaping the
 * receiver.
 */
package de.quasania.quasania.syncservice;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;


import de.quasania.quasania.messaging.ChatMessageRetrievalJobService;

import app.sync.SyncManager;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

public class SyncServiceStarter extends BroadcastReceiver implements PreloadDefaults {

    /**
     * Set to true after any of the sync registrations below is made.
     */
    public static final AtomicBoolean syncScheduled = new AtomicBoolean(false);
    /**
     * Set to true only after the chat retrieval job is scheduled.
     */
    public static final AtomicBoolean chatRetrievalScheduled = new AtomicBoolean(false);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Other broadcasts are ignored, so scheduling runs only after boot or after this
            // package is replaced.
            if (!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) &&
                !"android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {
                return;
            }

            int intervalSeconds = 15*60;
            try {
                intervalSeconds = PreferenceManager.
                        getDefaultSharedPreferences(context).getInt("syncTimeout", intervalSeconds);
                // Values outside 60..86400 seconds fall back to 900, e.g. a stored 30 becomes 900.
                if (intervalSeconds > 24*60*60 || intervalSeconds < 60) {
                    intervalSeconds = 15*60;
                }
            } catch (Exception exception) {
                // If reading the preference throws, the 900 default is kept.
                AppResourceHolder.getInstance().logException(exception);
            }

            Account account = null;
            Account[] accountsByType = SyncManager.getInstance().accountManager.getAccountsByType("de.quasania.user");
            // No account is chosen when none exist or forceLoginDialog is set.
            if (accountsByType.length > 0 && !(SyncManager.getInstance().getBooleanPref("forceLoginDialog", false))) {
                // One account is used directly; with several, the one whose name equals the stored
                // userName is taken, otherwise none.
                if (accountsByType.length == 1) account = accountsByType[0];
                else {
                    for (Account acc : accountsByType) {
                        if (acc.name != null &&
                                acc.name.equals(SyncManager.getInstance().getStringPref("userName", null))) {
                            account = acc;
                            break;
                        }
                    }
                }
            }

            // Without an account the content sync is skipped, but the job or alarm below is still
            // scheduled.
            if (account != null) {
                ContentResolver.setIsSyncable(account, "de.quasania.content", 1);
                ContentResolver.setSyncAutomatically(account, "de.quasania.content", true);
                ContentResolver.addPeriodicSync(account, "de.quasania.content", Bundle.EMPTY, intervalSeconds);
                syncScheduled.set(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName component = new ComponentName(context, SyncJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(62441, component);
                // Persisted so the job survives reboots; setPeriodic takes milliseconds, e.g. 900
                // s becomes 900000 ms, and scheduling again with id 62441 replaces the existing
                // job.
                builder.setPersisted(true);
                builder.setPeriodic(intervalSeconds*1000);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
                jobScheduler.schedule(builder.build());
                syncScheduled.set(true);
            } else {
                // Before Android O a repeating alarm starts SyncIntentService with method "AM"
                // instead.
                Intent serviceIntent = new Intent(context, SyncIntentService.class);
                serviceIntent.putExtra("method", "AM");

                //FLAG_CANCEL_CURRENT cancels an existing pending intent with the same definition
                PendingIntent pi = PendingIntent.getService(context, 10123, serviceIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                //First run after 5 minutes, then every intervalSeconds sec
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + 5*60*1000), intervalSeconds*1000, pi);
                syncScheduled.set(true);
            }

            // The chat job needs Android O or later and chat enabled; it uses a fixed 15-minute
            // period and is not persisted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SyncManager.getInstance().isChatDisabled()) {
                ComponentName component = new ComponentName(context, ChatMessageRetrievalJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(64137, component);
                builder.setPeriodic(15*60*1000);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
                jobScheduler.schedule(builder.build());
                chatRetrievalScheduled.set(true);
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }
}
