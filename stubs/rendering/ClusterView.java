// Stands in for the maps utils' DefaultClusterRenderer, which the first commit names
// rendering.ClusterView: shows a cluster set on the map, one marker per group that should be shown
// as a cluster and one marker per item otherwise, in the controller's cluster and item marker
// collections. Subclasses adjust the markers through the onBefore...Rendered and on...Rendered
// hooks. Groups of four and more items are clusters unless a subclass decides otherwise.
package rendering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.storefinder.ui.StoreMapController;
import map.cluster.ClusterGroup;
import map.cluster.MapMarkerItem;

public class ClusterView {

    /** Receives taps on cluster markers; true when the tap was handled. */
    public interface OnClusterClickListener {
        boolean onClusterClick(ClusterGroup cluster);
    }

    /** Receives taps on item markers; true when the tap was handled. */
    public interface OnClusterItemClickListener {
        boolean onClusterItemClick(MapMarkerItem item);
    }

    /** The markers on the map and what each stands for. */
    public static final class ClusterData {
        public final Map<Marker, MapMarkerItem> markerItems = new ConcurrentHashMap<>();
        public final Map<Marker, ClusterGroup> markerClusters = new ConcurrentHashMap<>();
    }

    public final StoreMapController controller;
    public final ClusterHandler updateHandler;
    public final ClusterData clusterData = new ClusterData();
    public Object clusterClickListener;
    public Object itemClickListener;

    public ClusterView(Context context, GoogleMap map, StoreMapController controller) {
        this.controller = controller;
        this.updateHandler = new ClusterHandler(this);
    }

    /**
     * Starts serving the controller: taps on its cluster and item markers go to the click
     * listeners, when they are of the listener types.
     */
    public void onAdd() {
        controller.primaryStore.markerClickListener = marker -> {
            ClusterGroup cluster = clusterData.markerClusters.get(marker);
            return cluster != null && clusterClickListener instanceof OnClusterClickListener
                    && ((OnClusterClickListener) clusterClickListener).onClusterClick(cluster);
        };
        controller.secondaryStore.markerClickListener = marker -> {
            MapMarkerItem item = clusterData.markerItems.get(marker);
            return item != null && itemClickListener instanceof OnClusterItemClickListener
                    && ((OnClusterItemClickListener) itemClickListener).onClusterItemClick(item);
        };
    }

    public void onBeforeItemRendered(MapMarkerItem item, MarkerOptions markerOptions) {
    }

    public boolean shouldRenderAsCluster(ClusterGroup cluster) {
        return cluster.getSize() >= 4;
    }

    public void onBeforeClusterRendered(ClusterGroup cluster, MarkerOptions markerOptions) {
        markerOptions.icon(getClusterIcon(cluster));
    }

    public void onItemRendered(MapMarkerItem item, Marker marker) {
    }

    public void onClusterRendered(ClusterGroup cluster, Marker marker) {
    }

    public BitmapDescriptor getClusterIcon(ClusterGroup cluster) {
        return BitmapDescriptorFactory.defaultMarker();
    }

    /** Replaces the markers on the map with those of clusters. */
    public void render(Set clusters) {
        controller.primaryStore.clear();
        controller.secondaryStore.clear();
        clusterData.markerItems.clear();
        clusterData.markerClusters.clear();
        for (Object element : clusters) {
            ClusterGroup cluster = (ClusterGroup) element;
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = controller.primaryStore.addMarker(options);
                clusterData.markerClusters.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (Object member : cluster.getItems()) {
                    MapMarkerItem item = (MapMarkerItem) member;
                    MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle());
                    onBeforeItemRendered(item, options);
                    Marker marker = controller.secondaryStore.addMarker(options);
                    clusterData.markerItems.put(marker, item);
                    onItemRendered(item, marker);
                }
            }
        }
    }
}
