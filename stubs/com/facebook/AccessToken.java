// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core, an AAR): the
// token of a logged-in Facebook user. Sign-in is not available here: there is no current token.
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Collection<String> expiredPermissions,
                       Object accessTokenSource, Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }

    /** Asks Facebook for a fresh current token; without a token (or a connection) nothing changes. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
