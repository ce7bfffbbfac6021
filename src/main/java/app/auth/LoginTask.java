/*
 * Runs a server login off the main thread and hands the outcome to LoginActivity. doInBackground
 * picks a social login when id, mail and token are all given and a password login otherwise, then
 * turns the server reply into an intent whose extras hold either ERR_MSG or the account data.
 * onPostExecute dismisses the progress dialog and passes that intent to
 * LoginActivity.handleLoginResult only while the screen is still alive. The activity is held
 * through a weak reference, so a pending task does not keep a closed screen in memory.
 */
package app.auth;

import app.log.AppResourceHolder;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import de.quasania.quasania.auth.LoginActivity;

import app.account2.SyncSession;
import app.sync.AppUtils;

import java.lang.ref.WeakReference;

public final class LoginTask extends AsyncTask {

	public final WeakReference<LoginActivity> activityRef;
	public final String username;
	public final String password;
	public final String facebookId;
	public final String email;
	public final String facebookToken;
	public final String accountType;
	public final Boolean privacy, newsletter;
	public final String birthday, country, extraToken;
	public final ProgressDialog progressDialog;

	public LoginTask(final LoginActivity activity, final String facebookId, final String email, final String facebookToken, final String username, final String password, final Boolean newsletter, final Boolean privacy, final String birthday, final String country, final String accountType, final ProgressDialog progressDialog) {

		this.activityRef = new WeakReference<>(activity);
		this.facebookId = facebookId;
		this.email = email;
		this.facebookToken = facebookToken;
		this.username = username;
		this.password = password;
		this.accountType = accountType;
		this.progressDialog = progressDialog;

		final String authTokenType = activity.authType;

		this.newsletter = newsletter;
		this.privacy = privacy;
		this.birthday = birthday;
		this.country = country;
		// extraToken is always null here, so both login calls receive null for it.
		this.extraToken = null;
	}

	@Override
	public final Object doInBackground(final Object[] input) {

		final Bundle resultBundle = new Bundle();

		final String facebookId = this.facebookId;
		final String email = this.email;
		final String facebookToken = this.facebookToken;

		try {

			final SyncSession loginSession = SyncSession.getSyncSession();
			final String response;

			// All three social fields must be non-null for the social login; if any is missing,
			// username and password are used even when the others are set.
			if (facebookId != null && email != null && facebookToken != null) {
				response = loginSession.loginUserFacebook(this.facebookId, this.email, this.facebookToken, this.newsletter, this.privacy, this.birthday, this.country, this.extraToken, AppUtils.getInstance().getLocaleOrDefault());
			}
			else {
				response = loginSession.loginUser(this.username, this.password, this.newsletter, this.privacy, this.extraToken, AppUtils.getInstance().getLocaleOrDefault());
			}

			// An empty reply or any listed failure code is passed back unchanged as ERR_MSG for
			// the screen to interpret.
			if (response == null || response.length() == 0 || response.equals("NO_VALID_USERNAME_OR_MAIL") || response.equals("EXCEPTION") || response.equals("SERVER_COULD_NOT_BE_REACHED") || response.equals("FAIL_LOGIN_CURRENTLY_NOT_POSSIBLE") || response.equals("FAIL_INVALID_CREDENTIALS") || response.equals("FAIL_PASSWORD_WRONG") || response.equals("FAIL_USER_ACCOUNT_DISABLED") || response.equals("FAIL_USER_ACCOUNT_NEEDS_ACTIVATION") || response.equals("FAIL_USER_NOT_FOUND") || response.equals("FAIL_FACEBOOK_ONLY_ADDRESS") || response.equals("FAIL_MULTIPLE_USERS_FOUND") || response.equals("FAIL_FACEBOOK_ONLY_LOGIN") || response.equals("FAIL_ROOTED_DEVICES_FORBIDDEN") || response.equals("FAIL_OUTDATED_BETA_VERSION") || response.equals("FAIL_ACCEPT_PRIVACY") || response.equals("FAIL_ACCEPT_TERMS") || response.equals("FAIL_ACCEPT_PRIVACY_AND_TERMS") || response.equals("FAIL_ACCEPT_PRIVACY_AND_TERMS_ASK_BIRTHDAY") || response.equals("FAIL_USER_CREATION_FAILED") || response.equals("FAIL_FACEBOOK_EXCEPTION") || response.equals("FAIL_FACEBOOK_LOGIN_FAILED") || response.equals("FAIL_FACEBOOK_TWO_ACCOUNTS_FOUND") || response.equals("FAIL_FACEBOOK_DATA_WRONG")) {
				resultBundle.putString("ERR_MSG", response);
			}
			else {

				String userId = null, authToken = null, accountMail = null, authAccount = null, showName = null, photoId = null, newsletter = null, country = null, registrationTime = null;
				int chatable = 0;

				if (response.startsWith("OK_LOGGED_IN")) {

					// Limit -1 keeps trailing empty fields, so a reply ending in an empty field
					// still has 11 parts; part 0 holds the OK marker, parts 1 to 10 the user id,
					// mail, account name, shown name, photo id, newsletter flag, country,
					// registration time, chat flag and token.
					final String[] details = response.split("~@", -1);

					if (details.length == 11) {

						userId = details[1];
						accountMail = details[2];
						authAccount = details[3];
						showName = details[4];
						photoId = details[5];
						// An empty photo id and a newsletter value of "u" are both stored as null.
						if (TextUtils.isEmpty(photoId)) {
							photoId = null;
						}
						newsletter = details[6];
						if (newsletter != null && newsletter.equals("u")) {
							newsletter = null;
						}
						// A chat flag that is not an integer throws here, and the catch below then
						// sets ERR_MSG to the exception message.
						chatable = Integer.valueOf(details[9]);
						country = details[7];
						registrationTime = details[8];
						authToken = details[10];
					}
				}

				// A reply without the OK marker or with another field count leaves these null and
				// is reported as "EXCEPTION".
				if (userId != null && accountMail != null && authAccount != null) {

					resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
					resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, this.accountType);
					resultBundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);

					// Social logins store no password but keep their id and token; password logins
					// keep the password and store null for the social fields.
					if (facebookId != null && email != null && facebookToken != null) {
						resultBundle.putString("ACCOUNT_PASSWORD", null);
						resultBundle.putBoolean("SIGNED_IN_WITH_FACEBOOK", true);
						resultBundle.putString("FACEBOOK_ID", facebookId);
						resultBundle.putString("FBTOKEN", facebookToken);
					}
					else {
						resultBundle.putString("ACCOUNT_PASSWORD", this.password);
						resultBundle.putBoolean("SIGNED_IN_WITH_FACEBOOK", false);
						resultBundle.putString("FACEBOOK_ID", null);
						resultBundle.putString("FBTOKEN", null);
					}

					resultBundle.putString("ACCOUNT_MAIL", accountMail);
					resultBundle.putString("USER_ID", userId);
					resultBundle.putString("SHOWN_NAME", showName);
					resultBundle.putString("PHOTO_ID", photoId);
					resultBundle.putString("NEWSLETTER", newsletter);
					// The chat flag is stored as text, e.g. 1 becomes "1".
					resultBundle.putString("CHATABLE", String.valueOf(chatable));
					resultBundle.putString("COUNTRY", country);
					resultBundle.putString("REGISTRATION_TIME", registrationTime);
				}
				else {
					resultBundle.putString("ERR_MSG", "EXCEPTION");
				}
			}

		} catch (final Exception e) {
			AppResourceHolder.getInstance().logException(e);
			// Any exception, including a failed number parse, reports its message as ERR_MSG;
			// getMessage may return null.
			resultBundle.putString("ERR_MSG", e.getMessage());
		}

		final Intent intent = new Intent();
		intent.putExtras(resultBundle);

		return intent;
	}

	@Override
	public final void onPostExecute(final Object object) {
		final Intent intent = (Intent) object;
		try {
			// The dialog is dismissed even when the screen is gone, so it does not stay up after
			// the task ends.
			this.progressDialog.dismiss();
			final LoginActivity activity = this.activityRef.get();
			// Results for a destroyed or finishing screen are dropped.
			if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
				LoginActivity.handleLoginResult(activity, intent);
			}
		} catch (final Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
