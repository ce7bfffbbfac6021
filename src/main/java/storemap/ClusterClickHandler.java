package storemap;

import com.google.android.gms.maps.CameraUpdateFactory;

import de.quasania.quasania.storefinder.StoreFinderActivity;

import map.cluster.ClusterGroup;
import rendering.ClusterView;

/**
 * Tapping a cluster on the store finder map zooms in on it by two levels, so that it splits into
 * smaller groups or single stores.
 */
public final class ClusterClickHandler implements ClusterView.OnClusterClickListener {

    public final StoreFinderActivity activity;

    public ClusterClickHandler(StoreFinderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClusterClick(ClusterGroup cluster) {
        if (activity.googleMap == null) {
            return false;
        }
        float zoom = activity.googleMap.getCameraPosition().zoom + 2f;
        activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), zoom));
        return true;
    }
}
