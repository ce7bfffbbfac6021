/*
 * Alarm receiver that posts a registration reminder notification while either reminder flag is
 * still true. Tapping it opens RegistrationReminderActivity with the alarm's extras.
 */
package de.quasania.quasania.auth;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.quasania.quasania.R;

import app.sync.SyncManager;

import app.core.PreloadDefaults;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

/**
 * reminds the user to finish the registration
 */
public class RegistrationReminderBroadCastReceiver extends BroadcastReceiver implements PreloadDefaults {
	public RegistrationReminderBroadCastReceiver() {
		
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// A receiver may run without any activity, so the session is given the application
			// context before preferences are read.
			if (!SyncSession.getLoginSession().hasContext()) {
				if (context != null) {
					SyncSession.getLoginSession().appContext = context.getApplicationContext();
				}
			}
			
			// check the registration preferences
			if (SyncManager.getInstance().getBooleanPref("registrationUndone", false)
			|| SyncManager.getInstance().getBooleanPref("registrationUndoneLng", false)) {
				// removed in RegistrationReminderActivity.onCreate()
				
				Intent notifyIntent = new Intent(context, RegistrationReminderActivity.class);
				
				// Forwards "userNameOrMail" and "notificationId" to the reminder screen.
				if (intent != null && intent.getExtras() != null) {
					notifyIntent.putExtras(intent.getExtras());
				}
				
				// The fixed request code 4273 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
				// and a later alarm overwrites its extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 4273, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// Uses the id the alarm carries. Without an intent or that extra, null is passed
				// as the id.
				SyncManager.getInstance().showNotification((intent != null && intent.hasExtra("notificationId") ? intent.getIntExtra("notificationId", SyncManager.getInstance().nextNotificationId()) : null), context.getString(R.string.finish_registration_reminder_notification_title), context.getString(R.string.finish_registration_reminder_notification_text), "channelImportantAppNotifications", 0, null, contentIntent, notifyIntent, null, false);
			}
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
