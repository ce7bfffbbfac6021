/*
 * Screen opened from the registration reminder notification. It offers a new activation link, a
 * contact form, mail, or close, each through ReminderClickListener selected by index. On opening
 * it clears one pending reminder flag.
 */
package de.quasania.quasania.auth;

import android.os.Bundle;

import de.quasania.quasania.R;

import app.auth.ReminderClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.log.AppResourceHolder;

import app.core.PreloadDefaults;

public class RegistrationReminderActivity extends AppCompatActivity implements PreloadDefaults {
	public static final int NO_FLAGS = 0;
	
	public RegistrationReminderActivity() {
		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_registration_reminder);
			
			// set buttons behavior
			findViewById(R.id.registration_reminder_request_new_activation_link).setOnClickListener(new ReminderClickListener(this, 0));
			findViewById(R.id.registration_reminder_contact_form).setOnClickListener(new ReminderClickListener(this, 1));
			findViewById(R.id.registration_reminder_mail_us).setOnClickListener(new ReminderClickListener(this, 2));
			findViewById(R.id.registration_reminder_close).setOnClickListener(new ReminderClickListener(this, 3));
			
			// Clears only one flag per opening, the short one first. With both flags set, the
			// first opening removes "registrationUndone" and the next removes
			// "registrationUndoneLng", so the 48-hour alarm can still notify.
			if (SyncManager.getInstance().hasPref("registrationUndone")) {
				SyncManager.getInstance().removePref("registrationUndone");
			}
			else if (SyncManager.getInstance().hasPref("registrationUndoneLng")) {
				SyncManager.getInstance().removePref("registrationUndoneLng");
			}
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
}
