/*
 * Runs a background chat sync each time its alarm fires, then schedules itself again, so polling
 * continues as a chain of one-shot alarms. A partial wake lock keeps the CPU awake while the sync
 * task is started and the next alarm is set, and it is released at the end.
 */
package de.quasania.quasania.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.sync.BackgroundSyncTask;
import app.sync.SyncManager;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

public class ChatMessageRetrievalAlarm extends BroadcastReceiver implements PreloadDefaults {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NIM_ALARM_RECEIVER_WL:");
            wl.acquire();

            BackgroundSyncTask syncTask = new BackgroundSyncTask(1);
            syncTask.execute(new Void[0]);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(context, ChatMessageRetrievalAlarm.class);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent each time, so
            // the new alarm replaces any pending one instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The chat timeout is taken as seconds, so e.g. 300 sets the next alarm five minutes
            // from now.
            long triggerTime = System.currentTimeMillis() + SyncManager.getInstance().getChatTimeout(context) * 1000L;
            am.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
            wl.release();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
