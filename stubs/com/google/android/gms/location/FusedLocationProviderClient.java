// Stand-in for Play services' FusedLocationProviderClient (com.google.android.gms:
// play-services-location, an AAR). Play services are not there, so it knows no last location:
// the task succeeds with null, as it does on a device that has none.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(null);
    }
}
