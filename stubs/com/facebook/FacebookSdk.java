// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core, an AAR): keeps
// the application context the SDK was started with. Nothing connects to Facebook here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void fullyInitialize() {
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookSdkNotInitializedException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }

    /** Thrown when the SDK is used before sdkInitialize. */
    public static final class FacebookSdkNotInitializedException extends FacebookException {
        public FacebookSdkNotInitializedException(String message) {
            super(message);
        }
    }
}
