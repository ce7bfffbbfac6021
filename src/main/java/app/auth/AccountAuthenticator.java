/*
 * Serves the platform account manager's requests for this app's accounts. Adding an account, or a
 * token request that cannot be met without the user, is answered with an intent that opens
 * LoginActivity and carries the caller's response object, so the login screen reports the outcome
 * itself. getAuthToken first reuses a cached token, then tries a new server login from the stored
 * password or social-login user data, and only then falls back to that screen. The constructor
 * gives the shared login session a context before any of this runs.
 */
package app.auth;

import app.log.AppResourceHolder;
import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import app.sync.AppUtils;

public final class AccountAuthenticator extends AbstractAccountAuthenticator implements PreloadDefaults {

	public final Context context;

	public AccountAuthenticator(final Context context) {
		super(context);
		this.context = context;
		// The shared session needs a context for later logins; initContext runs only when none is
		// set, so building this object again leaves an existing context alone.
		final SyncSession loginSession = SyncSession.getLoginSession();

		if (!loginSession.hasContext()) {
			SyncSession.initContext(context);
		}
	}

	@Override
	public final Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authType, final String[] features, final Bundle options) {
		// Nothing is stored here; the KEY_INTENT bundle makes the account manager start the login
		// screen, and the response extra lets that screen deliver the account result later.
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("ACCOUNT_TYPE", accountType);
		intent.putExtra("AUTH_TYPE", authType);
		intent.putExtra("IS_ADDING_ACCOUNT", true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public final Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
		return null;
	}

	@Override
	public final Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {

		// Only the "FULL_ACCESS" type is served; any other type gets an error bundle instead of a
		// token or an intent.
		if (!authTokenType.equals("FULL_ACCESS")) {
			final Bundle bundle = new Bundle();
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.auth_error_unsupported_token_type));
			return bundle;
		}

		String authToken;

		final AccountManager accountManager = AccountManager.get(context);
		// A token already cached by the account manager is used as is, without contacting the
		// server.
		authToken = accountManager.peekAuthToken(account, authTokenType);

		if (TextUtils.isEmpty(authToken)) {

			final String accountPassword = accountManager.getPassword(account);

			// With no cached token but a stored password, a new server login is tried; on an
			// exception the token stays null and the method falls through to the login screen.
			if (accountPassword != null) {

				//no stored token, but a password: log in again
				try {
					final SyncSession loginSession = SyncSession.getSyncSession();
					authToken = loginSession.loginUser(account.name, accountPassword, null, null, null, AppUtils.getInstance().getLocaleOrDefault());
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
			}

			//no password if facebook user

			else if ("true".equals(accountManager.getUserData(account, "IS_FACEBOOK_USER"))) {
				try {
					final SyncSession loginSession = SyncSession.getSyncSession();
					authToken = loginSession.loginUserFacebook(accountManager.getUserData(account, "FACEBOOK_ID"), accountManager.getUserData(account, "MAIL"), accountManager.getUserData(account, "FBTOKEN"), null, null, null, null, null, AppUtils.getInstance().getLocaleOrDefault());
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
			}
		}

		// A login call returns a "~@"-separated status line; split with limit -1 keeps trailing
		// empty fields, so a full reply has exactly 11 parts and the token is the last one, e.g.
		// "OK_LOGGED_IN~@...~@abc" in 11 parts yields "abc".
		if (authToken != null && authToken.startsWith("OK_LOGGED_IN")) {
			final String[] details = authToken.split("~@", -1);
			if (details.length == 11) {
				authToken = details[10];
			}
		}

		// A non-empty token is returned with the account's name and type, the result form the
		// account manager expects.
		if (!TextUtils.isEmpty(authToken)) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}

		// No token could be found or obtained, so the account manager gets an intent that reopens
		// login with the account name and token type filled in.
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("ACCOUNT_TYPE", account.type);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra("ACCOUNT_NAME", account.name);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public final String getAuthTokenLabel(final String authTokenType) {
		// Gives a readable label for the one supported type and echoes any other type unchanged.
		return "FULL_ACCESS".equals(authTokenType) ? context.getString(R.string.auth_token_type_label_full_access) : authTokenType;
	}

	@Override
	public final Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
		return null;
	}

	@Override
	public final Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
		return null;
	}

	@Override
	public final Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) {
		final Bundle bundle = new Bundle();
		// Reports false for every feature list, whatever it contains.
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return bundle;
	}
}
