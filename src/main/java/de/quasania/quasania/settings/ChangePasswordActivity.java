/*
 * Shows a dialog-style screen for changing the account password, with fields for the old password
 * and for the new one twice. When AccountManager holds no password for the current account, the
 * old-password field is hidden and a Facebook SDK login callback is registered instead; its
 * results reach onActivityResult and are forwarded to the callback manager, which onDestroy
 * unregisters. The OK and cancel buttons and touches on the content view go to listener objects
 * told apart by codes. submit shows a progress dialog and runs AccountUpdateTask on the thread
 * pool.
 */
package de.quasania.quasania.settings;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.facebook.login.LoginManager;

import de.quasania.quasania.R;

import app.account.AccountUpdateTask;
import app.account.PasswordClickListener;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.dialog2.CallbackManagerImpl;
import app.account2.SyncSession;
import com.facebook.FacebookSdk;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.telemetry.FacebookLoginHandler;
import touch.DropdownTouchListener;
import base.ActivityHost;

public class ChangePasswordActivity extends ActivityHost implements PreloadDefaults {

	public static final int DEFAULT_CODE = 0;

	/**
	 * Exists only when usesCallbacks is true, the same condition onActivityResult checks before
	 * using it.
	 */
	public CallbackManagerImpl callbackManager;

	public EditText oldPasswordField;
	public EditText newPasswordField;
	public EditText confirmPasswordField;

	/**
	 * Set when the account has no stored password; it drives the Facebook setup, result forwarding
	 * and unregistering in onDestroy.
	 */
	public boolean usesCallbacks = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);

			setFinishOnTouchOutside(false);

			// Hide title
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Set layout
			setContentView(R.layout.activity_change_password);

			// Import input fields
			oldPasswordField = (EditText) findViewById(R.id.new_password_old_pw);
			newPasswordField = (EditText) findViewById(R.id.new_password_new_pw);
			confirmPasswordField = (EditText) findViewById(R.id.new_password_new_pw_2);

			// Hide password input if the account has no stored password
			String password = AccountManager.get(this.getBaseContext()).getPassword(SyncManager.getInstance().getCurrentUser().account);
			// A null and an empty stored password both count as a password-less account.
			if (password == null || password.length() == 0) {

				oldPasswordField.setVisibility(View.GONE);
				findViewById(R.id.new_password_old_pw_header).setVisibility(View.GONE);
				usesCallbacks = true;
			}

			// Set up Facebook login handling
			if (usesCallbacks) {

				FacebookSdk.sdkInitialize(this);

				// Both SDK initialization calls run before LoginManager is used below.
				FacebookSdk.fullyInitialize();

				// Initiate callback manager
				callbackManager = new CallbackManagerImpl();

				// Set up Facebook callback
				FacebookLoginHandler callback = new FacebookLoginHandler(10, this);
				LoginManager.getInstance().registerCallback(callbackManager, callback);
				LoginManager.getInstance().registerCallback(callbackManager, callback);
			}

			// Registering click handler for ok-button
			findViewById(R.id.new_password_ok).setOnClickListener(new PasswordClickListener(this, DEFAULT_CODE));

			// Registering click handler for cancel button
			findViewById(R.id.new_password_cancel).setOnClickListener(new PasswordClickListener(this, 1));

			// Add the on touch listener for registering actions originating outside of the dialog
			findViewById(android.R.id.content).setOnTouchListener(new DropdownTouchListener(8, this));

		} catch (Exception exception) {
			AppResourceHolder.getInstance().logException(exception);
			// Any setup failure is logged and closes the screen instead of leaving a partly built
			// dialog.
			finish();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Replaces the default transition with fade-in and fade-out animations.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public final void onResume() {

		super.onResume();

		try {
			// A failure here is ignored, while the next call logs its failures.
			SyncSession.getLoginSession().initContext(getApplicationContext());
		} catch (Exception exception) {

		}

		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception exception) {
			AppResourceHolder.getInstance().logException(exception);
		}
	}

	@Override
	public final void onDestroy() {

		if (usesCallbacks && this.callbackManager != null) {
			// The null check covers a setup failure that happened before the callback manager was
			// created.
			LoginManager.getInstance().unregisterCallback(callbackManager);
		}

		super.onDestroy();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only password-less accounts have a callback manager, so results are forwarded only then.
		if (usesCallbacks) {
			this.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public final void submit(String date) {
		ProgressDialog dialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
		dialog.setTitle(R.string.preferences_set_new_password_title);
		dialog.setMessage(this.getString(R.string.preferences_set_new_password_progress_sending));
		dialog.show();

		// The task gets the old password, the first new-password field and the date argument, in
		// that order; the confirmation field is not passed.
		new AccountUpdateTask(this, dialog).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[]{oldPasswordField.getText().toString(), newPasswordField.getText().toString(), date});
	}
}
