// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms:play-services-base, an
// AAR): whether Play services can be used on this device. The stand-ins of this build provide what
// the app uses of Play services, so the answer is that they are available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    /** Play services version this build was made against. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
