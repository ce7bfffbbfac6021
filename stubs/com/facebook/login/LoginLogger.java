// Stands in for the Facebook SDK's LoginLogger (only its constructor). Sign-in is not available
// here, so nothing is ever logged through it.
package com.facebook.login;

import android.content.Context;

public class LoginLogger {

    public LoginLogger(Context context, String applicationId) {
    }
}
