/*
 * A map cluster with a size, one position and its member items.
 */
package map.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface ClusterGroup {
    public int getSize();
    public LatLng getPosition();
    public Collection getItems();
}
