// Stand-in for the maps utils' MarkerManager (com.google.maps.android:android-maps-utils, an AAR):
// keeps the map's markers in collections and hands marker and info-window clicks to the listener
// of the collection that holds the marker.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor does not make the manager the map's marker and info-window click listener, as
 * the library does, so clicks reach a collection only once the caller registers it; drags are not
 * forwarded at all, markerDragListener being a plain Object.
 */
public class MarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public final GoogleMap map;
    final Map<Marker, Collection> collectionsByMarker = new ConcurrentHashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection = collectionsByMarker.get(marker);
        return collection != null && collection.markerClickListener != null
                && collection.markerClickListener.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Collection collection = collectionsByMarker.get(marker);
        if (collection != null && collection.infoWindowClickListener != null) {
            collection.infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A group of markers on the manager's map with its own click listeners. */
    public static class Collection {

        public final MarkerManager manager;
        private final List<Marker> markers = new ArrayList<>();
        public GoogleMap.OnMarkerClickListener markerClickListener;
        public GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
        public Object markerDragListener;

        public Collection(MarkerManager manager) {
            this.manager = manager;
        }

        public Marker addMarker(MarkerOptions options) {
            Marker marker = manager.map.addMarker(options);
            synchronized (markers) {
                markers.add(marker);
            }
            manager.collectionsByMarker.put(marker, this);
            return marker;
        }

        public void clear() {
            List<Marker> copy;
            synchronized (markers) {
                copy = new ArrayList<>(markers);
                markers.clear();
            }
            for (Marker marker : copy) {
                manager.collectionsByMarker.remove(marker);
                marker.remove();
            }
        }

        public java.util.Collection<Marker> getMarkers() {
            synchronized (markers) {
                return new ArrayList<>(markers);
            }
        }
    }
}
