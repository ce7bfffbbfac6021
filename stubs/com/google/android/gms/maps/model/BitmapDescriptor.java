// Stand-in for Play services maps' BitmapDescriptor (com.google.android.gms:play-services-maps,
// an AAR): a marker's image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, or null for a resource or the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
