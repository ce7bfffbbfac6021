/*
 * A selectable map marker with a position, a title and a selection callback.
 */
package map.cluster;

import com.google.android.gms.maps.model.LatLng;

public interface MapMarkerItem {
    public LatLng getPosition();
    public String getTitle();
    public void onSelected();
}
