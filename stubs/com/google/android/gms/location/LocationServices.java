// Stand-in for Play services' LocationServices (com.google.android.gms:play-services-location,
// an AAR): hands out the fused location client.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
