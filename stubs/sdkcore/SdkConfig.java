// Stands in for the Facebook SDK's global configuration (FacebookSdk): the application context
// and id the SDK was started with. Sign-in is not available here; the SDK is started with no
// application id.
package sdkcore;

import android.content.Context;

public final class SdkConfig {
    private static Context applicationContext;
    private static String applicationId;

    private SdkConfig() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized, call sdkInitialize first.");
        }
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
