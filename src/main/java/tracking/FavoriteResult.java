package tracking;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import de.quasania.quasania.auth.LoginActivity;

/**
 * The login screen's Facebook access token tracker: it tracks from its creation in
 * setupFacebookLogin until the screen's onDestroy stops it. The login result itself arrives
 * through the login callback, so a token change needs nothing more here.
 */
public final class FavoriteResult extends AccessTokenTracker {

    public final LoginActivity activity;

    public FavoriteResult(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        // handled by the login callback
    }
}
