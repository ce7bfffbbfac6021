// Stands in for the Facebook SDK's access-token holder (the companion of com.facebook.AccessToken,
// which the app reads through AccessToken.getCurrentAccessToken()). app/SharedHelpers keeps one
// instance of it; the stand-in only records the variant it was made with.
package app.dialog2;

public final class SessionTokenStore {

    public final int kind;

    public SessionTokenStore(int kind) {
        this.kind = kind;
    }
}
