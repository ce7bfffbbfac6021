// Stand-in for Play services maps' Projection (com.google.android.gms:play-services-maps, an AAR):
// what the camera of a map sees. The stand-in has no view size, so the region is the square of
// one 256-pixel map tile around the camera's target at its zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double half = 180.0 / Math.pow(2, camera.zoom);
        double south = Math.max(-90, camera.target.latitude - half / 2);
        double north = Math.min(90, camera.target.latitude + half / 2);
        double west = Math.max(-180, camera.target.longitude - half);
        double east = Math.min(180, camera.target.longitude + half);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
