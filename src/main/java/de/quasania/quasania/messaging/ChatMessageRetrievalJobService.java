/*
 * When the system starts its job, this service starts a background chat sync and sets the same
 * wake-up alarm that ChatMessageRetrievalAlarm uses, so polling continues through that receiver's
 * alarm chain.
 */
package de.quasania.quasania.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import app.sync.BackgroundSyncTask;
import app.sync.SyncManager;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

public class ChatMessageRetrievalJobService extends JobService implements PreloadDefaults {


    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        int baseId = 64000;
        int maxJobsNumber = 65000;
        // With these constants the range is exactly 1000, so the check below passes and nothing is
        // thrown.
        int range = maxJobsNumber - baseId;
        try {
            if (range < 1000) {
                throw new IllegalArgumentException("WorkManager needs a range of at least 1000 job ids.");
            }

            BackgroundSyncTask task = new BackgroundSyncTask(1);
            task.execute(new Void[0]);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Same target, request code 0 and flags as the receiver, so this alarm replaces any
            // alarm the receiver set rather than adding a second one.
            Intent forAlarmIntent = new Intent(this, ChatMessageRetrievalAlarm.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, forAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The timeout is in seconds and is converted to milliseconds before being added to the
            // wall-clock time used by RTC_WAKEUP.
            long backupTimeoutValue = System.currentTimeMillis() + SyncManager.getInstance().getChatTimeout(this) * 1000L;
            am.set(AlarmManager.RTC_WAKEUP, backupTimeoutValue, alarmIntent);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // false tells the system the job's work is done once this call returns.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }
}
