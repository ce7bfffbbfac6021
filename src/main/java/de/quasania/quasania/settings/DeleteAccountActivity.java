/*
 * Runs the dialog-style screen that deletes the current account after the user confirms. On
 * create, it checks whether the account has a stored password. If it has none, it treats the
 * account as using Facebook login and wires a Facebook callback manager that receives activity
 * results. The confirm checkbox, the cancel and OK buttons, and touches on the content all go to
 * handler objects that hold this activity. deleteAccount shows a progress dialog and runs the
 * deletion on a background thread pool.
 */
package de.quasania.quasania.settings;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;

import com.facebook.FacebookSdk;

import de.quasania.quasania.R;

import app.auth.BackgroundTask;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.AppUtils;
import app.sync.SyncManager;

import touch.DropdownTouchListener;

import app.core.PreloadDefaults;

import app.dialog2.CallbackManagerImpl;

import app.dialog2.ClickDispatcher;

import app.account2.SyncSession;

import app.dialog.ViewClickHandler;

import app.telemetry.FacebookLoginHandler;

import listeners.CheckedChangeListener;

import app.log.AppResourceHolder;

public class DeleteAccountActivity extends AppCompatActivity implements PreloadDefaults{
	public EditText passwordField;
	public LinearLayout passwordForm;
	public boolean passwordless = false;
	public CallbackManagerImpl facebookLoginHelper;

	public static final int REQUEST_CODE = 0;

	/**
	 * Passes two strings to the task: the text currently typed in the password field, then
	 * targetPassword. If showing the progress dialog fails, the error is only logged and the task
	 * still starts with that dialog.
	 */
	public final void deleteAccount(String targetPassword){
		ProgressDialog progress = new ProgressDialog(this, R.style.ProgressDialogStyle);
		try {
			progress.setTitle(R.string.preferences_delete_account_progress_title);
			progress.setMessage(getString(R.string.preferences_delete_account_progress_message));
			progress.show();
		} catch (Exception ex){
			AppResourceHolder.getInstance().logException(ex);
		}

		new BackgroundTask(progress, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[]{passwordField.getText().toString(), targetPassword});
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only passwordless accounts have a callback manager, so without this check
		// facebookLoginHelper would be null here.
		if (passwordless) {
			facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Keeps the dialog-style window open when the user taps outside it, so deletion can
			// only be ended by the buttons.
			setFinishOnTouchOutside(false);
			// Android requires window features to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.activity_delete_account);
			passwordField = findViewById(R.id.preferences_delete_account_password);
			passwordForm = findViewById(R.id.preferences_delete_account_password_form);

			//check whether account uses a password or Facebook login token
			AccountManager am = AccountManager.get(getBaseContext());
			// If there is no current user, this throws; the catch below then logs the error and
			// closes the screen.
			String pass = am.getPassword(SyncManager.getInstance().getCurrentUser().account);
			// An empty password counts the same as a missing one. For example, both null and ""
			// make the account passwordless.
			passwordless = (pass == null) || (pass.length() == 0);

			// The Facebook SDK is initialised only for passwordless accounts, because only they
			// need a login result to confirm deletion.
			if (passwordless) {
				FacebookSdk.sdkInitialize(this);
				FacebookSdk.fullyInitialize();
				facebookLoginHelper = new CallbackManagerImpl();
				FacebookLoginHandler loginCallback = new FacebookLoginHandler(11, this);
				LoginManager.getInstance().registerCallback(facebookLoginHelper, loginCallback);
				LoginManager.getInstance().registerCallback(facebookLoginHelper, loginCallback);
			}

			CheckBox check = (CheckBox) findViewById(R.id.preferences_delete_account_confirm_checkbox);
			check.setOnCheckedChangeListener(new CheckedChangeListener(5, this));

			findViewById(R.id.preferences_delete_account_cancel_button).setOnClickListener(new ClickDispatcher(15, this));
			findViewById(R.id.preferences_delete_account_ok_button).setOnClickListener(
					new ViewClickHandler(this, 21, check));

			findViewById(android.R.id.content).setOnTouchListener(new DropdownTouchListener(10, this));
		} catch (Exception ex){
			AppResourceHolder.getInstance().logException(ex);
			finish();
		}
	}

	@Override
	public final void onDestroy() {
		// This mirrors the registration in onCreate; the null check covers an onCreate that failed
		// before the helper was created.
		if (passwordless && (facebookLoginHelper != null)) {
			LoginManager.getInstance().unregisterCallback(facebookLoginHelper);
		}
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();

		try {
			// Failure to bind the session context is ignored so that resuming never fails on it.
			SyncSession.getLoginSession().initContext(getApplicationContext());
		} catch (Exception ignored) {}

		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
	}

	@Override
	public final void onStart() {
	    super.onStart();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
