// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core, an AAR): the
// token of a logged-in Facebook user. Sign-in is not available here: there is no current token.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Collection<String> expiredPermissions,
                       Object accessTokenSource, Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.emptySet() : new HashSet<>(permissions);
        this.expires = expirationTime == null ? new Date(Long.MAX_VALUE) : expirationTime;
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

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}
