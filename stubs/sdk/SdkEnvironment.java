// Stands in for the Facebook SDK's access to the application context, shared with the SDK's
// configuration.
package sdk;

import android.content.Context;

import sdkcore.SdkConfig;

public final class SdkEnvironment {
    private SdkEnvironment() {
    }

    public static Context appContext() {
        return SdkConfig.getApplicationContext();
    }
}
