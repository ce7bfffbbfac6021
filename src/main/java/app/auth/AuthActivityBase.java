/*
 * Base for login screens started by the account authenticator: it takes the authenticator response
 * from the launching intent and answers it once on finish, with resultBundle if a subclass set one
 * or a cancel error otherwise.
 */
package app.auth;

import app.log.AppResourceHolder;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import app.sync.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

public abstract class AuthActivityBase extends AppCompatActivity {

	public AccountAuthenticatorResponse response = null;
	public Bundle resultBundle = null;

	@Override
	public final void finish() {

		final AccountAuthenticatorResponse response = this.response;

		if (response != null) {

			final Bundle resultBundle = this.resultBundle;

			if (resultBundle != null) {
				response.onResult(resultBundle);
			}
			else {
				response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}

			// Clearing the response makes a later finish call report nothing, so the account
			// manager gets one answer.
			this.response = null;
		}
		super.finish();
	}

	@Override
	public void onCreate(final Bundle bundle) {

		super.onCreate(bundle);

		response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

		if (response != null) {
			// Tells the account manager this screen is still handling the request.
			response.onRequestContinued();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			AppUtils.getInstance().setActivity(this);
		} catch (final Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
