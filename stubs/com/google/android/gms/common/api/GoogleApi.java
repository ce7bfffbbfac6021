// Stands in for Play services' GoogleApi (only the members the project calls). Play services are
// not on this device, so every call fails with an unavailable API.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import tasks.TaskHandle;

public class GoogleApi {
    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }

    public GoogleApi(Context context, Activity activity, Object api, Object options, Settings settings) {
    }

    public TaskHandle doBestEffortWrite(Object call) {
        return new TaskHandle();
    }
}
