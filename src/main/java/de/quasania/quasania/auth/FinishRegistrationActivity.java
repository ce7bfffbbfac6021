/*
 * Activity where the user finishes registration by entering a confirmation code split across three
 * fields, or by resending, getting help or saying the link was used. Button and text-watcher
 * listeners get this activity plus an index that selects their action, and they reach the public
 * fields directly. On creation it also sets two reminder alarms at 7 minutes and 48 hours. Each
 * alarm is paired with a per-user preference flag, and RegistrationReminderBroadCastReceiver
 * checks those flags before it notifies. Any failure during setup is logged and closes the
 * activity instead of leaving a half-built screen.
 */
package de.quasania.quasania.auth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.auth.FinishRegistrationClickListener;
import app.auth.FinishRegistrationTextWatcher;

import app.log.AppResourceHolder;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.core.PreloadDefaults;

import androidx.appcompat.app.AppCompatActivity;

import touch.DropdownTouchListener;

public class FinishRegistrationActivity extends AppCompatActivity implements PreloadDefaults {
	/**
	 * Public so the click and text-watcher listeners can read the code parts and move focus
	 * between them.
	 */
	public NoMultipleWhitespacesNoIllegalEditText confirmationCode1, confirmationCode2, confirmationCode3;
	public TextView showMoreText;
	
	public FinishRegistrationActivity() {
		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// Touches outside the window must not dismiss the activity before the user has chosen
			// an action.
			setFinishOnTouchOutside(false);
			// Window features must be requested before setContentView, otherwise the framework
			// throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_finish_registration);
			
			// set buttons behavior
			((Button)findViewById(R.id.finish_registration_button_close)).setOnClickListener(new FinishRegistrationClickListener(this, 0));
			showMoreText = ((TextView)findViewById(R.id.finish_registration_show_more));
			// Marks the missing-mail phrase inside the show-more text in the warning colour before
			// that view is made clickable.
			AppUtils.getInstance().highlightText(showMoreText, getString(R.string.finish_registration_show_more_highlight_missing_mail), getResources().getColor(R.color.colorWarning));
			showMoreText.setOnClickListener(new FinishRegistrationClickListener(this, 1));
			((Button)findViewById(R.id.finish_registration_button_help)).setOnClickListener(new FinishRegistrationClickListener(this, 2));
			((Button)findViewById(R.id.finish_registration_button_resend)).setOnClickListener(new FinishRegistrationClickListener(this, 3));
			
			confirmationCode1 = ((NoMultipleWhitespacesNoIllegalEditText)findViewById(R.id.finish_registration_confirmation_code1));
			confirmationCode2 = ((NoMultipleWhitespacesNoIllegalEditText)findViewById(R.id.finish_registration_confirmation_code2));
			confirmationCode3 = ((NoMultipleWhitespacesNoIllegalEditText)findViewById(R.id.finish_registration_confirmation_code3));
			// add TextChangeListeners to the first two code fields
			confirmationCode1.addTextChangedListener(new FinishRegistrationTextWatcher(this, 0));
			confirmationCode2.addTextChangedListener(new FinishRegistrationTextWatcher(this, 1));
			
			((Button)findViewById(R.id.finish_registration_button_send_code)).setOnClickListener(new FinishRegistrationClickListener(this, 4));
			((Button)findViewById(R.id.finish_registration_button_used_link)).setOnClickListener(new FinishRegistrationClickListener(this, 5));
			
			// The root content view gets a touch listener created with mode 1 and this activity.
			findViewById(android.R.id.content).setOnTouchListener(new DropdownTouchListener(1, this));
			
			// Runs on every creation, so a re-created activity sets both alarms again with fresh
			// delays.
			scheduleRegistrationReminders();
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			
			finish();
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		try {
			AppUtils.getInstance().setActivity(this);
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
	
	public static final int NO_FLAGS = 0;
	
	/**
	 * schedule some alarm to make sure the user is reminded if the registration has not been finished
	 */
	public final void scheduleRegistrationReminders() {
		try {
			AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			// One id is shared by both alarms, so the short and the long reminder post under the
			// same notification id.
			int notificationId = SyncManager.getInstance().nextNotificationId();
			
			// Flag for the long reminder, which the receiver checks before it notifies.
			SyncManager.getInstance().putPrefForUser(true, "registrationUndoneLng");
			
			Intent intent = new Intent(this, RegistrationReminderBroadCastReceiver.class);
			// Copies the caller's "usernameOrMail" extra under the key "userNameOrMail", or null
			// when the activity has no intent.
			intent.putExtra("userNameOrMail", getIntent() == null ? null : getIntent().getStringExtra("usernameOrMail"));
			intent.putExtra("notificationId", notificationId);
			// Request code 4380 keeps this PendingIntent apart from the 7-minute one. Scheduling
			// it again with the same request code updates the extras and replaces the pending
			// alarm rather than adding another.
			PendingIntent pi = PendingIntent.getBroadcast(this, 4380, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// 48 hours
			mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 172800000L, pi);
			
			// Flag for the short reminder. RegistrationReminderActivity clears this flag before
			// the long one.
			SyncManager.getInstance().putPrefForUser(true, "registrationUndone");
			
			Intent tempIntent = new Intent(this, RegistrationReminderBroadCastReceiver.class);
			tempIntent.putExtra("userNameOrMail", getIntent() == null ? null : getIntent().getStringExtra("usernameOrMail"));
			tempIntent.putExtra("notificationId", notificationId);
			PendingIntent tempPI = PendingIntent.getBroadcast(this, 4381, tempIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// 7 minutes
			mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 420000L, tempPI);
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
