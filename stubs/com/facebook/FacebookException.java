// Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core, an
// AAR): an error of the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
