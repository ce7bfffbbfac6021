// Stands in for the Facebook SDK's access-token holder (the companion of com.facebook.AccessToken,
// which the app reads through AccessToken.getCurrentAccessToken()). app/SharedHelpers keeps one
// instance of it; the stand-in holds nothing.
package app.dialog2;

public final class SessionTokenStore {

    public SessionTokenStore(int kind) {
    }
}
