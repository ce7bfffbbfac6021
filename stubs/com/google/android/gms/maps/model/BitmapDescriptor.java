// Stand-in for Play services maps' BitmapDescriptor (com.google.android.gms:play-services-maps,
// an AAR): a marker's image, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
