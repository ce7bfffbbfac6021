// Stands in for the Facebook SDK's global configuration (FacebookSdk): the application context
// that com.facebook.FacebookSdk was started with, and the application id. Sign-in is not available
// here; the SDK is started with no application id.
package sdkcore;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class SdkConfig {
    private static String applicationId;

    private SdkConfig() {
    }

    public static Context getApplicationContext() {
        return FacebookSdk.getApplicationContext();
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
