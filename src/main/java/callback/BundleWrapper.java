/*
 * Handles the result of a Facebook login started from a settings screen. On success it checks that
 * the logged-in Facebook user matches the account before passing the login token to that screen.
 * The target is both the Activity used for toasts and the screen whose submit method receives the
 * token, so it must be of the class that kind selects. Cancelling does nothing, and errors map two
 * known network failures to their own messages.
 */
package callback;

import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.quasania.quasania.R;
import de.quasania.quasania.settings.ChangeMailActivity;
import de.quasania.quasania.settings.ChangeUsernameActivity;

import app.log.AppResourceHolder;
import app.sync.SyncManager;

/**
 * Facebook login result of the settings screens for accounts without a password: kind 13 for
 * ChangeMailActivity, kind 14 for ChangeUsernameActivity. The change is submitted with the login
 * token only when the logged-in Facebook user is the FACEBOOK_ID stored for the current account;
 * another Facebook user is logged out again.
 */
public final class BundleWrapper implements FacebookCallback<LoginResult> {

    /**
     * 13 selects ChangeMailActivity; every other value is treated as ChangeUsernameActivity.
     */
    public final int kind;
    public final Object target;

    public BundleWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSuccess(LoginResult result) {
        Activity activity = (Activity) target;
        try {
            AccessToken accessToken = result.getAccessToken();
            if (accessToken == null) {
                Toast.makeText(activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                return;
            }
            // When the current account has no stored FACEBOOK_ID, getUserData gives null, the
            // comparison below fails and the wrong-account path is taken.
            String facebookId = AccountManager.get(activity.getBaseContext()).getUserData(
                    SyncManager.getInstance().getCurrentUser().account, "FACEBOOK_ID");
            if (accessToken.getUserId().equals(facebookId)) {
                if (kind == 13) {
                    ((ChangeMailActivity) target).submit(accessToken.getToken());
                } else {
                    ((ChangeUsernameActivity) target).submit(accessToken.getToken());
                }
            } else {
                Toast.makeText(activity, R.string.preferences_account_facebook_login_wrong_account, Toast.LENGTH_LONG).show();
                // Logging out drops the other Facebook user's session, so the next attempt starts
                // a fresh login.
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            // Any failure, such as a target of the wrong class or no current user, is logged and
            // shown as a general error, and nothing is submitted.
            AppResourceHolder.getInstance().logException(e);
            Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(FacebookException exception) {
        Activity activity = (Activity) target;
        // The exception's full text is compared with two network error texts; anything else gets
        // the general Facebook error.
        if (exception.toString().equals("net::ERR_CONNECTION_REFUSED")) {
            Toast.makeText(activity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
        } else if (exception.toString().equals("net::ERR_INTERNET_DISCONNECTED")) {
            Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.auth_facebook_error, Toast.LENGTH_LONG).show();
        }
    }
}
