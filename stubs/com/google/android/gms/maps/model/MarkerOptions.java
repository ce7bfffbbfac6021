// Stand-in for Play services maps' MarkerOptions (com.google.android.gms:play-services-maps, an
// AAR): what a new marker is made of; the map draws none, so only its place and visibility are
// kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private boolean visible = true;

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }
}
