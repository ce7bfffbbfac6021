// Stand-in for the Facebook SDK's FeatureManager (com.facebook.android:facebook-core, an AAR):
// which SDK features are on. The SDK does not run here, so none is.
package com.facebook.internal;

public final class FeatureManager {

    public enum Feature {
        Core, AppEvents, Login, Share, Places
    }

    private FeatureManager() {
    }
}
