/*
 * Runs the login screen and stores a successful login as an Android account of type
 * "de.quasania.user". onCreate fills the account-name field, wires the buttons to
 * LoginClickListener codes and sets the auth type. startLogin shows a progress dialog and runs
 * LoginTask in the background. The static handleLoginResult then receives the result intent: an
 * ERR_MSG extra leads to a message, a consent dialog or the finish-registration screen, and
 * otherwise the account data and per-user prefs are written and the activity finishes with
 * RESULT_OK. Facebook login is set up lazily, and activity results that are not registration
 * results go to its callback manager.
 */
package de.quasania.quasania.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;

import de.quasania.quasania.R;

import com.facebook.FacebookSdk;

import app.auth.AuthActivityBase;
import app.auth.ConsentDialogShowListener;
import app.auth.DialogShowListener;
import app.auth.LoginClickListener;
import app.auth.LoginDialogClickListener;
import app.auth.LoginTask;
import app.auth.SdkCompat;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import com.facebook.AccessToken;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.telemetry.FacebookLoginHandler;

import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;

import tracking.FavoriteResult;

import touch.DropdownTouchListener;

import app.dialog2.CallbackManagerImpl;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginActivity extends AuthActivityBase implements PreloadDefaults {
    public static final long FLAGS_NONE = 0L;

	public CallbackManagerImpl callbackManager;
	/**
	 * Guards setupFacebookLogin so the SDK setup and callback registration run once per activity
	 * instance; the flag is never reset.
	 */
	public final AtomicBoolean callbackRegistered = new AtomicBoolean(false);
	/**
	 * Created in setupFacebookLogin; onDestroy stops its tracking, so it stays null when Facebook
	 * login was never set up.
	 */
	public FavoriteResult broadcastRegistration;

	public AccountManager accountManager;

	public ProgressDialog progressDialog;

	/**
	 * Auth token type used by handleLoginResult in setAuthToken; taken from the AUTH_TYPE extra
	 * and defaulting to "FULL_ACCESS" in onCreate.
	 */
	public String authType;

	public EditText accountNameInput;

	public EditText passwordInput;

	public Button loginButton;

	/**
	 * Written only by startLogin: pendingEmail receives email, pendingSource receives token and
	 * pendingToken receives password, in that crossed order.
	 */
	public String pendingToken;
	public String pendingSource;
	public String pendingEmail;

	/**
	 * Static and volatile so a new instance's onCreate can see when the last successful login
	 * finished; it holds epoch milliseconds, or null once consumed.
	 */
	public static volatile Long lastFinishTime;

	/**
	 * Handles the outcome of a login: the intent either carries ERR_MSG or the full account data.
	 * The login button is re-enabled first, so every outcome, including the error dialogs, allows
	 * another attempt.
	 */
	public static void handleLoginResult(final LoginActivity activity, Intent intent) {
		activity.loginButton.setEnabled(true);
		if (intent.hasExtra("ERR_MSG")) {
			final String errorMessage = intent.getStringExtra("ERR_MSG");
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();

			// Unless the login only waits for the acceptance of privacy policy or terms,
			// log out of Facebook.
			if (AccessToken.getCurrentAccessToken() != null && !"FAIL_ACCEPT_PRIVACY".equals(errorMessage)
					&& !"FAIL_ACCEPT_TERMS".equals(errorMessage) && !"FAIL_ACCEPT_PRIVACY_AND_TERMS".equals(errorMessage)
					&& !"FAIL_ACCEPT_PRIVACY_AND_TERMS_ASK_BIRTHDAY".equals(errorMessage)) {
				LoginManager.getInstance().logOut();
			}

			// An ERR_MSG extra that is present but null lands here with the general failure
			// message.
			if (errorMessage == null) {
				// general error message
				e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
						R.string.neutral_button, null);
			} else {
				if (errorMessage.equals("NO_VALID_USERNAME_OR_MAIL")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_no_valid_username_or_mail, R.string.neutral_button, null);
					// Putting the cursor at the end of the account name lets the user correct the
					// rejected username or mail at once.
					activity.accountNameInput.requestFocus();
					activity.accountNameInput.setSelection(activity.accountNameInput.getText().length());
				} else if (errorMessage.equals("FAIL_LOGIN_CURRENTLY_NOT_POSSIBLE")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_login_currently_not_possible, R.string.neutral_button, null);
				} else if (errorMessage.equals("EXCEPTION")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
							R.string.neutral_button, null);
				} else if (errorMessage.equals("SERVER_COULD_NOT_BE_REACHED")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_server_could_not_be_reached, R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_INVALID_CREDENTIALS")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_invalid_credentials,
							R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_USER_NOT_FOUND")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_useraccount_not_found, R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_PASSWORD_WRONG")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_password_wrong,
							R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_USER_ACCOUNT_DISABLED")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_useraccount_disabled,
							R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_USER_ACCOUNT_NEEDS_ACTIVATION")) {

					// Extras from the result are preferred; when empty, the values typed into the
					// form are used, so the finish-registration screen always gets the last
					// credentials.
					String usernameOrMail = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (TextUtils.isEmpty(usernameOrMail)) {
						usernameOrMail = activity.accountNameInput.getText().toString();
					}
					String password = intent.getStringExtra("ACCOUNT_PASSWORD");
					if (TextUtils.isEmpty(password)) {
						password = activity.passwordInput.getText().toString();
					}

					Intent finishRegistrationIntent = new Intent(activity, FinishRegistrationActivity.class);

					finishRegistrationIntent.putExtra("usernameOrMail", usernameOrMail);
					finishRegistrationIntent.putExtra("password", password);

					// Request code 2 ties this to onActivityResult: when
					// FinishRegistrationActivity returns RESULT_OK, the fields are refilled and
					// the login button is clicked again.
					activity.startActivityForResult(finishRegistrationIntent, 2);
				} else if (errorMessage.equals("FAIL_FACEBOOK_ONLY_ADDRESS")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_useraccount_facebook_only_mail, R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_MULTIPLE_USERS_FOUND")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_multiple_users_found,
							R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_FACEBOOK_ONLY_LOGIN")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_useraccount_facebook_only_login, R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_ROOTED_DEVICES_FORBIDDEN")) {
					e_2.t(activity, R.string.login_message_title,
							R.string.login_status_rooted_device_not_allowed, R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_OUTDATED_BETA_VERSION")) {
					AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
					alertDialogBuilder.setTitle(R.string.outdated_beta_version_title);
					alertDialogBuilder.setMessage(R.string.outdated_beta_version_message);
					alertDialogBuilder.setPositiveButton(R.string.neutral_button,
							new LoginDialogClickListener(activity, 2));
					alertDialogBuilder.show();
				} else if (errorMessage.equals("FAIL_ACCEPT_PRIVACY")) {

					// Instruct the user to accept the privacy policy before
					// continuing.

					View view = activity.getLayoutInflater().inflate(R.layout.dialog_terms_and_privacy,
							null);

					// The shared layout holds both a privacy box and a terms box; only the privacy
					// box is shown for this code.
					view.findViewById(R.id.dialog_terms_box_privacy).setVisibility(View.VISIBLE);
					view.findViewById(R.id.dialog_terms_box_terms).setVisibility(View.GONE);

					final CheckBox confirmPrivacy = (CheckBox) view
							.findViewById(R.id.dialog_terms_privacy_confirm_privacy);

					View viewprivacy = view.findViewById(R.id.dialog_terms_privacy_open_privacy);

					// Each link view gets its own LoginClickListener code (5 to 10 across the
					// consent branches), so the listener can tell which document link was tapped.
					viewprivacy.setOnClickListener(new LoginClickListener(activity, 5));

					final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
					alertDialogBuilder.setView(view);
					alertDialogBuilder.setCustomTitle(null);
					// Not cancelable, so back presses and outside taps cannot dismiss it; the
					// dialog closes only through its buttons.
					alertDialogBuilder.setCancelable(false);

					alertDialogBuilder.setNegativeButton(R.string.cancel_button,
							null);

					// The continue button is created without a listener; the show listener gets
					// the dialog and the checkbox instead, and it is set after create() and before
					// show() so that it runs when the dialog appears.
					alertDialogBuilder.setPositiveButton(R.string.continue_button,
							null);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setOnShowListener(new ConsentDialogShowListener(0, confirmPrivacy, alertDialog, activity));
					alertDialog.show();

				} else if (errorMessage.equals("FAIL_ACCEPT_TERMS")) {
					// Instruct the user to accept the terms of use before
					// continuing.

					View view = activity.getLayoutInflater().inflate(R.layout.dialog_terms_and_privacy,
							null);

					view.findViewById(R.id.dialog_terms_box_privacy).setVisibility(View.GONE);
					view.findViewById(R.id.dialog_terms_box_terms).setVisibility(View.VISIBLE);

					final CheckBox confirmTerms = (CheckBox) view.findViewById(R.id.dialog_terms_privacy_confirm_terms);

					View viewterms = view.findViewById(R.id.dialog_terms_privacy_open_terms);

					viewterms.setOnClickListener(new LoginClickListener(activity, 6));

					final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
					alertDialogBuilder.setView(view);
					alertDialogBuilder.setCustomTitle(null);
					alertDialogBuilder.setCancelable(false);

					alertDialogBuilder.setNegativeButton(R.string.cancel_button,
							null);
					alertDialogBuilder.setPositiveButton(R.string.continue_button,
							null);

					final AlertDialog alertDialog = alertDialogBuilder.create();
					// Same flow as the privacy-only case, but ConsentDialogShowListener gets 1 and
					// the terms checkbox instead of 0 and the privacy checkbox.
					alertDialog.setOnShowListener(new ConsentDialogShowListener(1, confirmTerms, alertDialog, activity));
					alertDialog.show();

				} else if (errorMessage.equals("FAIL_ACCEPT_PRIVACY_AND_TERMS")) {
					// Instruct the user to accept the privacy policy & terms of
					// use before continuing.

					View view = activity.getLayoutInflater().inflate(R.layout.dialog_terms_and_privacy,
							null);

					view.findViewById(R.id.dialog_terms_box_privacy).setVisibility(View.VISIBLE);
					view.findViewById(R.id.dialog_terms_box_terms).setVisibility(View.VISIBLE);

					final CheckBox confirmTerms = (CheckBox) view.findViewById(R.id.dialog_terms_privacy_confirm_terms);
					final CheckBox confirmPrivacy = (CheckBox) view
							.findViewById(R.id.dialog_terms_privacy_confirm_privacy);

					View viewterms = view.findViewById(R.id.dialog_terms_privacy_open_terms);
					viewterms.setOnClickListener(new LoginClickListener(activity, 7));

					View viewprivacy = view.findViewById(R.id.dialog_terms_privacy_open_privacy);
					viewprivacy.setOnClickListener(new LoginClickListener(activity, 8));

					final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
					alertDialogBuilder.setView(view);
					alertDialogBuilder.setCustomTitle(null);
					alertDialogBuilder.setCancelable(false);

					alertDialogBuilder.setNegativeButton(R.string.cancel_button,
							null);
					alertDialogBuilder.setPositiveButton(R.string.continue_button,
							null);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					// With both boxes visible, DialogShowListener receives both checkboxes; the
					// final argument is 1 here and 0 in the birthday variant below.
					alertDialog.setOnShowListener(new DialogShowListener(activity, alertDialog, confirmTerms, confirmPrivacy, 1));
					alertDialog.show();
				} else if (errorMessage.equals("FAIL_ACCEPT_PRIVACY_AND_TERMS_ASK_BIRTHDAY")) {
					// Instruct the user to accept the privacy policy & terms of
					// use before continuing.

					View view = activity.getLayoutInflater().inflate(R.layout.dialog_terms_and_privacy,
							null);

					view.findViewById(R.id.dialog_terms_box_privacy).setVisibility(View.VISIBLE);
					view.findViewById(R.id.dialog_terms_box_terms).setVisibility(View.VISIBLE);

					final CheckBox confirmTerms = (CheckBox) view.findViewById(R.id.dialog_terms_privacy_confirm_terms);
					final CheckBox confirmPrivacy = (CheckBox) view
							.findViewById(R.id.dialog_terms_privacy_confirm_privacy);

					View viewterms = view.findViewById(R.id.dialog_terms_privacy_open_terms);
					viewterms.setOnClickListener(new LoginClickListener(activity, 9));

					View viewprivacy = view.findViewById(R.id.dialog_terms_privacy_open_privacy);
					viewprivacy.setOnClickListener(new LoginClickListener(activity, 10));

					final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
					alertDialogBuilder.setView(view);
					alertDialogBuilder.setCustomTitle(null);
					alertDialogBuilder.setCancelable(false);

					alertDialogBuilder.setNegativeButton(R.string.cancel_button,
							null);
					alertDialogBuilder.setPositiveButton(R.string.continue_button,
							null);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setOnShowListener(new DialogShowListener(activity, alertDialog, confirmTerms, confirmPrivacy, 0));
					alertDialog.show();
				} else if (errorMessage.equals("FAIL_FACEBOOK_TWO_ACCOUNTS_FOUND")) {
					// Reuses the multiple-users message, like FAIL_MULTIPLE_USERS_FOUND.
					e_2.t(activity, R.string.login_message_title, R.string.login_status_multiple_users_found,
							R.string.neutral_button, null);
				} else if (errorMessage.equals("FAIL_USER_CREATION_FAILED")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
							R.string.neutral_button, null);
				}
				else if (errorMessage.equals("FAIL_FACEBOOK_EXCEPTION")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
							R.string.neutral_button, null);
				}
				else if (errorMessage.equals("FAIL_FACEBOOK_LOGIN_FAILED")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
							R.string.neutral_button, null);
				}
				else if (errorMessage.equals("FAIL_FACEBOOK_DATA_WRONG")) {
					e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
							R.string.neutral_button, null);
				}
				else {
					// Any code not matched above falls back to the general failure message.
					e_2.t(activity, R.string.login_message_title, R.string.login_status_login_failed,
							R.string.neutral_button, null);
				}
			}
		} else {
			// A successful login drops both registration-pending prefs.
			SyncManager.getInstance().removePref("registrationUndone");
			SyncManager.getInstance().removePref("registrationUndoneLng");

			String username = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			String password = intent.getStringExtra("ACCOUNT_PASSWORD");
			String mail = intent.getStringExtra("ACCOUNT_MAIL");
			String userId = intent.getStringExtra("USER_ID");
			String photoId = intent.getStringExtra("PHOTO_ID");
			String shownName = intent.getStringExtra("SHOWN_NAME");
			// When SIGNED_IN_WITH_FACEBOOK is absent, a login without a password counts as a
			// Facebook login.
			boolean isFacebookUser = intent.getBooleanExtra("SIGNED_IN_WITH_FACEBOOK",
					password == null);
			String facebookId = intent.getStringExtra("FACEBOOK_ID");
			String fbToken = intent.getStringExtra("FBTOKEN");
			String newsletter = intent.getStringExtra("NEWSLETTER");
			// CHATABLE must be a decimal integer string: a missing or non-numeric value makes
			// parseInt throw, and nothing below runs.
			int chatable = Integer.parseInt(intent.getStringExtra("CHATABLE"));
			String country = intent.getStringExtra("COUNTRY");
			String registrationTime = intent.getStringExtra("REGISTRATION_TIME");

			String accountType = intent.getStringExtra("accountType");

			final Account account = new Account(username, accountType);
			String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);

			// A non-null name means the single account on the device belongs to a different user
			// than the one just logged in; see findExistingAccount.
			String userConnectaApp = findExistingAccount(activity, username);
			if (userConnectaApp != null) {
				// The logged in user differs from the logged in Android
				// account.
				// Now, all other accounts must be deleted.
				removeOtherAccounts(activity.accountManager, username);
				// then clear the state.
				SyncManager.getInstance().clearState(false);
			}

			// The account is created only when the launching intent asks for it; otherwise the
			// user data below is written to an existing account with that name and type.
			if (activity.getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
				// Create the account on the device.
				activity.accountManager.addAccountExplicitly(account, password, null);
			}

			// Only a two-letter code is accepted. Example: "D" has length 1, so the locale's
			// country, e.g. "AT", is used; if the locale gives "", "DE" is used instead.
			if (country == null || country.length() != 2) {
				// If country isn't set or set wrong, get country with locale
				try {
					country = activity.getResources().getConfiguration().locale.getCountry();
					if (country == null || country.length() != 2) {
						country = "DE";
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				// Reached with an invalid value only when the locale lookup threw, for example "D"
				// kept from the intent, which becomes "--".
				if (country == null || country.length() != 2) {
					country = "--";
				}
			}

			activity.accountManager.setUserData(account,
					"REGISTRATION_TIME", registrationTime);
			activity.accountManager.setUserData(account, "COUNTRY", country);
			activity.accountManager.setUserData(account, "MAIL", mail);
			activity.accountManager.setUserData(account, "USER_ID", userId);
			activity.accountManager.setUserData(account, "PHOTO_ID", photoId);
			activity.accountManager.setUserData(account, "SHOWN_NAME",
					shownName);
			activity.accountManager.setUserData(account,
					"IS_FACEBOOK_USER", String.valueOf(isFacebookUser));
			activity.accountManager.setUserData(account, "FACEBOOK_ID",
					facebookId);
			activity.accountManager.setUserData(account, "FBTOKEN",
					fbToken);

			// Set the auth token as obtained during login.
			activity.accountManager.setAuthToken(account, activity.authType, authtoken);
			activity.accountManager.setPassword(account, password);

			// Remembers the last login name; onCreate reads "userName" to prefill the account
			// field next time.
			SyncManager.getInstance().putPrefForUser(username,
					"userName");

			// Per-user prefs are keyed with the user id plus "_"; for userId "42" the key prefix
			// is "42_", and a null userId gives "null_".
			if (newsletter == null) {
				// Without a newsletter attribute the user counts as not subscribed.
				SyncManager.getInstance().putPref(Boolean.FALSE, "us_newsletterSubscriptionStatus", userId + "_");
				SyncManager.getInstance().putPref(Boolean.TRUE, "us_newsletterNotSet", userId + "_");
			} else {
				// Only the exact string "1" counts as subscribed; "0", "true" or any other value
				// stores false.
				SyncManager.getInstance().putPref(newsletter.equals("1"), "us_newsletterSubscriptionStatus",
						userId + "_");
				SyncManager.getInstance().putPref(Boolean.FALSE, "us_newsletterNotSet", userId + "_");
			}
			SyncManager.getInstance().putPref(chatable, "us_userChatable", userId + "_");

			SyncManager.getInstance().putPref(country, "us_country", userId + "_");
			// Imperial units are enabled when the stored country, including the "DE" or "--"
			// fallbacks, appears in fallbackNames.
			SyncManager.getInstance().putPref(Arrays.asList(fallbackNames).contains(country),
					"us_useImperialUnits", userId + "_");

			if (activity.progressDialog != null && activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();

			activity.resultBundle = intent.getExtras();

			// Stamped just before finishing, so an onCreate of a new instance within 500 ms closes
			// itself at once.
			lastFinishTime = System.currentTimeMillis();
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * Returns the name of the single "de.quasania.user" account when no name is given. With a
	 * name, it returns that account's name only if the name matches neither the account name nor
	 * its MAIL data, ignoring case. Zero or several accounts always give null.
	 */
	public static String findExistingAccount(Context context, String usernameOrMail) {
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType("de.quasania.user");
		if (accounts.length == 1) {
			Account account = accounts[0];
			if (usernameOrMail == null)
				// no parameter, one account: return this one
				return account.name;
			else {
				String accountMail = manager.getUserData(account, "MAIL");
				if (!usernameOrMail.equalsIgnoreCase(accountMail)
						&& !account.name.equalsIgnoreCase(usernameOrMail))
					// the account on the device belongs to another user: return its name
					return account.name;
			}
		}
		// otherwise return null
		return null;
	}

	/**
	 * Removes every account (null matches no name) and then clears state with true, unlike the
	 * false used after a user switch in handleLoginResult.
	 */
	public static void clearAccounts(AccountManager accountManager) {
		removeOtherAccounts(accountManager, null);

		SyncManager.getInstance().clearState(true);
	}

	/**
	 * Removes every "de.quasania.user" account whose name differs from username, ignoring case.
	 * A null username matches nothing, so every account is removed. An exception is logged and
	 * ends the loop, so accounts after the failing one stay.
	 */
	public static void removeOtherAccounts(AccountManager accountManager, String username) {
		try {
			// Both branches apply the same name filter; on API 22 and above, removal goes through
			// SdkCompat, and below it uses the three-argument removeAccount with no callback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				Account[] allAccounts = accountManager.getAccountsByType("de.quasania.user");
				for (Account account : allAccounts) {
					// equalsIgnoreCase(null) is false, so with a null username every account
					// passes this test and is removed.
					if (!account.name.equalsIgnoreCase(username))
						SdkCompat.removeAccount(accountManager, account);
				}
			} else {
				Account[] allAccounts = accountManager.getAccountsByType("de.quasania.user");
				for (Account account : allAccounts) {
					if (!account.name.equalsIgnoreCase(username))
						accountManager.removeAccount(account, null, null);
				}
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Must run before callbackManager is used; onActivityResult calls it for that reason. Any
	 * current Facebook token is logged out so the next Facebook login starts without an earlier
	 * session.
	 */
	public final void setupFacebookLogin() {
		if (!callbackRegistered.get()) {
			// register the Facebook callback only once
			callbackRegistered.set(true);

			FacebookSdk.sdkInitialize(this);
			FacebookSdk.fullyInitialize();
			callbackManager = new CallbackManagerImpl();

			if (AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			}

			broadcastRegistration = new FavoriteResult(this);

			// The handler is registered with the same callbackManager that onActivityResult feeds,
			// which links Facebook's activity results to this screen.
			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookLoginHandler(9, this));
		}
	}

	/**
	 * The "loginNotificationShown" pref holds the notification id. It is cancelled and then
	 * removed, so a second call does nothing; -1 is only the default passed to the getter.
	 */
	public final void cancelLoginNotification() {
		try {
			if (SyncManager.getInstance().hasPref("loginNotificationShown")) {
				NotificationManager nHManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nHManager.cancel(SyncManager.getInstance().getIntPref(-1, "loginNotificationShown"));
				SyncManager.getInstance().removePref("loginNotificationShown");
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Start the login task in the background.
	 */
	public final void startLogin(final String email, final String password, final String token,
						   final Boolean fbCookieSet, final Boolean acceptedTerms, final String acceptedPrivacy,
						   final String birth) {

		// Kept in fields because LoginTask runs asynchronously and the values are needed after it
		// returns.
		pendingEmail = email;
		pendingSource = token;
		pendingToken = password;

		// Reset the configuration sync timestamps.
		SyncManager.getInstance().putPrefForUser(0L, "syncAppConfigurationLocalTs");
		SyncManager.getInstance().putPrefForUser(0L, "syncAppConfigurationServerTs");

		// Disable the login button while logging in.
		loginButton.setEnabled(false);

		// The keyboard is hidden only when a view has focus, because the window token comes from
		// that view.
		View focusView = this.getCurrentFocus();
		if (focusView != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}

		// The typed username and password are read here and passed to LoginTask alongside the
		// email and password parameters, so the task receives both sets.
		String username = accountNameInput.getText().toString();
		String passwordPlain = passwordInput.getText().toString();

		String accountType = getIntent().getStringExtra("ACCOUNT_TYPE");

		// Not cancelable, so the user cannot dismiss it while the task runs; the dialog is handed
		// to LoginTask.
		ProgressDialog dialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.login_progress_title);
		dialog.setMessage(getString(R.string.login_progress_message));
		dialog.show();
		// THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
		// waiting in the default serial queue.
		new LoginTask(this, email, password, token, username, passwordPlain, acceptedTerms, fbCookieSet, acceptedPrivacy,
				birth, accountType, dialog)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 returns a name and password and chains to FinishRegistrationActivity with
		// request 2; both extras must be present or nothing happens.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null
					&& data.getExtras().getString("ACCOUNT_NAME") != null
					&& data.getExtras().getString("ACCOUNT_PASSWORD") != null) {

				accountNameInput.setText(data.getExtras().getString("ACCOUNT_NAME"));

				Intent finishRegistrationIntent = new Intent(LoginActivity.this,
						FinishRegistrationActivity.class);

				finishRegistrationIntent.putExtra("usernameOrMail",
						data.getExtras().getString("ACCOUNT_NAME"));
				finishRegistrationIntent.putExtra("password",
						data.getExtras().getString("ACCOUNT_PASSWORD"));
				startActivityForResult(finishRegistrationIntent, 2);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null
					&& data.getExtras().getString("usernameOrMail") != null
					&& data.getExtras().getString("password") != null) {

				accountNameInput.setText(data.getExtras().getString("usernameOrMail"));
				passwordInput.setText(data.getExtras().getString("password"));

				loginButton.performClick();
			}
		} else {
			// All other results, including request 1 or 2 returning anything but RESULT_OK, go to
			// the Facebook callback manager.
			try {
				// Make sure the Facebook callback is registered before passing on the result.
				setupFacebookLogin();

				callbackManager.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
				// Any failure while setting up or forwarding to Facebook is logged and reported to
				// the user with a toast instead of crashing the activity.
				Toast.makeText(this, R.string.auth_facebook_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and finishes the activity, so a half-built screen
		// is never shown.
		try {
			super.onCreate(savedInstanceState);

			try {
				SyncSession.getLoginSession().initContext(getApplicationContext());
			}
			catch (Exception ignored) {
			}
			setContentView(R.layout.activity_login);

			// Example: lastFinishTime 1000 and now 1300 gives 1500 > 1300, so the stamp is cleared
			// and the screen backs out; at now 1600 normal setup runs.
			if (lastFinishTime != null && lastFinishTime + 500 > System.currentTimeMillis()) {
				lastFinishTime = null;
				// there was a login finished: Skip onCreate as soon as possible.
				this.onBackPressed();
			} else {

				accountManager = AccountManager.get(getBaseContext());

				accountNameInput = findViewById(R.id.login_et_account_name);
				passwordInput = findViewById(R.id.login_et_account_password);
				loginButton = findViewById(R.id.login_bt_login);

				String accountName = getIntent().getStringExtra("ACCOUNT_NAME");

				authType = getIntent().getStringExtra("AUTH_TYPE");
				// handleLoginResult uses this value when storing the auth token.
				if (authType == null)
					authType = "FULL_ACCESS";

				{
					Glide.with(this)
							.load(R.drawable.facebook_f)
							.into((ImageView) findViewById(R.id.login_bt_facebook_img));
					// LoginClickListener codes 0 to 4 are given in this method to the Facebook,
					// login, sign-up, password-forgotten and help views; the consent dialogs use 5
					// to 10.
					findViewById(R.id.login_bt_facebook).setOnClickListener(new LoginClickListener(this, 0));
				}

				if (!SyncSession.getLoginSession().hasContext()) {
					SyncSession.initContext(getApplicationContext());
				}

				// The name comes first from the ACCOUNT_NAME extra, then from the "userName" pref,
				// and last from the single device account; with zero or several accounts it stays
				// null.
				if (TextUtils.isEmpty(accountName)) {
					if (!TextUtils.isEmpty(SyncManager.getInstance().getStringPref("userName", null)))
						accountName = SyncManager.getInstance().getStringPref("userName", null);
					else
						// Last resort if the user name is not found: use the only account on the device.
						accountName = findExistingAccount(this, null);
				}
				// With a known name, the password field is cleared and focused so the user only
				// has to type the password.
				if (accountName != null) {
					accountNameInput.setText(accountName);
					passwordInput.setText("");
					passwordInput.requestFocus();
				}

				loginButton.setOnClickListener(new LoginClickListener(this, 1));

				Button signUpButton = (Button) findViewById(R.id.login_bt_sign_up);
				signUpButton.setOnClickListener(new LoginClickListener(this, 2));

				final TextView tvPasswordForgotten = (TextView) findViewById(R.id.login_bt_password_forgotten);
				tvPasswordForgotten.setOnClickListener(new LoginClickListener(this, 3));

				final View llNeedHelp = (View) findViewById(R.id.login_need_help);
				llNeedHelp.setOnClickListener(new LoginClickListener(this, 4));

				View loginScrollView = (View) findViewById(R.id.login_scrollview);
				loginScrollView.setOnTouchListener(new DropdownTouchListener(3, this));
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			this.finish();
		}
	}

	@Override
	public final void onDestroy() {
		// The tracker exists only after setupFacebookLogin ran, hence the null check.
		if (broadcastRegistration != null && broadcastRegistration.isTracking()) {
			broadcastRegistration.stopTracking();
		}

		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Failures of the session context init are ignored on purpose, while AppUtils failures are
		// logged; both run on every resume so they use the current activity.
		try {
			SyncSession.getLoginSession().initContext(getApplicationContext());
		} catch (Exception ignored) {
		}
		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	@Override
	public final void onStart() {

		super.onStart();

		// Replaces the default transition with a fade in and out whenever the activity starts.
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

}
