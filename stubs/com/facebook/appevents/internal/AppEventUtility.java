// Stand-in for the Facebook SDK's AppEventUtility (com.facebook.android:facebook-core, an AAR):
// helpers of the app-event code (only the members the project calls).
package com.facebook.appevents.internal;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public final class AppEventUtility {

    private AppEventUtility() {
    }

    /** The root of the activity's window, or null without an activity or window. */
    public static View getRootView(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        return window == null ? null : window.getDecorView().getRootView();
    }
}
