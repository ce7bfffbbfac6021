/*
 * Customises how store markers and store clusters are drawn on a Google map for
 * StoreFinderActivity. Single stores get their icon from the activity's getMarkerIcon. A store
 * that is pending selection, or shown in the open info panel, is selected again once its marker
 * exists. Groups of five or more stores are drawn as clusters. A cluster first gets the default
 * icon from getClusterIcon, which is then replaced by a pre-built icon from the activity's
 * clusterIcons map, looked up by a size bucket and a key naming the offer categories its stores
 * cover. The before-render and rendered hooks compute the same key and bucket, one on the
 * MarkerOptions and one on the live Marker.
 */
package app.storefinder.ui;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

import map.cluster.ClusterGroup;
import map.cluster.MapMarkerItem;

import rendering.ClusterView;

import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreFinderActivity;

import app.log.AppResourceHolder;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.Collection;

public final class StoreClusterRenderer extends ClusterView {

    /**
     * Supplies the marker icons, the clusterIcons map, the pending selection and the info fragment
     * used by the hooks below.
     */
    public final StoreFinderActivity activity;

    public StoreClusterRenderer(StoreFinderActivity activity, Context context, GoogleMap mapEvents, StoreMapController glideAdapter) {
        super(context, mapEvents, glideAdapter);
        this.activity = activity;
    }

    @Override
    public final void onBeforeItemRendered(MapMarkerItem item, MarkerOptions markerOptions) {

        // The cast sits outside the try, so any item in this cluster manager that is not a Store
        // throws a ClassCastException here.
        Store store = (Store) item;

        // If building the icon fails, the error is logged and the options keep whatever icon they
        // already had.
        try {
            markerOptions.icon(activity.getMarkerIcon(store, false));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final boolean shouldRenderAsCluster(ClusterGroup cluster) {
        // Threshold: clusters of up to four stores are drawn as single markers, five or more as
        // one cluster.
        return (cluster.getSize() >= 5);
    }

    @Override
    public final void onBeforeClusterRendered(ClusterGroup cluster, MarkerOptions markerOptions) {

        // The default icon is set first, so every early return or failed lookup below still leaves
        // a cluster icon.
        markerOptions.icon(getClusterIcon(cluster));
        String key;

        // Only clusters under 50 stores are scanned for categories. Clusters of 50 or more skip
        // the scan and use the key sfhc.
        if (cluster.getSize() < 50) {
            boolean sewingMachines = false;
            boolean fabrics = false;
            boolean haberdashery = false;
            boolean courses = false;

            // Each flag becomes true once any store in the cluster offers that category.
            for (Store store : (Collection<Store>) cluster.getItems()) {
                if (!sewingMachines && store.hasSewingMachine()) {
                    sewingMachines = true;
                }
                if (!fabrics && store.hasFabric()) {
                    fabrics = true;
                }
                if (!haberdashery && store.hasHaberdashery()) {
                    haberdashery = true;
                }
                if (!courses && store.hasSewingCourse()) {
                    courses = true;
                }

                // all four categories found, no need to look at more stores
                if (sewingMachines && fabrics && haberdashery && courses) {
                    break;
                }
            }

            // Key letters are added in the fixed order s, f, h, c. Example: a cluster whose stores
            // offer only sewing machines and fabric gives the key sf.
            if (sewingMachines) {
                key = "s";
            } else {
                key = "";
            }
            if (fabrics) {
                key = key.concat("f");
            }
            if (haberdashery) {
                key = androidx.activity.e_2.h(key, "h");
            }
            if (courses) {
                key = androidx.activity.e_2.h(key, "c");
            }
        } else {
            key = "sfhc";
        }

        // a single category keeps the default cluster icon
        if (key.length() == 1) {
            return;
        }

        try {

            // Picks the size bucket: exact sizes 5 to 9, then thresholds tested from the largest
            // down. For example, 12 stores offering sewing machines and fabric look up
            // cluster_10_sf, and 250 stores look up cluster_200_sfhc. Sizes below 5 match no
            // branch and keep the default icon.
            if (cluster.getSize() == 5) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_5_" + key));
            } else if (cluster.getSize() == 6) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_6_" + key));
            } else if (cluster.getSize() == 7) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_7_" + key));
            } else if (cluster.getSize() == 8) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_8_" + key));
            } else if (cluster.getSize() == 9) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_9_" + key));
            } else if (cluster.getSize() >= 1000) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_1000_" + key));
            } else if (cluster.getSize() >= 500) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_500_" + key));
            } else if (cluster.getSize() >= 200) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_200_" + key));
            } else if (cluster.getSize() >= 100) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_100_" + key));
            } else if (cluster.getSize() >= 50) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_50_" + key));
            } else if (cluster.getSize() >= 20) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_20_" + key));
            } else if (cluster.getSize() >= 10) {
                markerOptions.icon((BitmapDescriptor) activity.clusterIcons.get("cluster_10_" + key));
            }
        } catch (Exception e) {
            // keeps the default cluster icon
        }
    }

    @Override
    public final void onItemRendered(MapMarkerItem item, Marker iconSetter) {

        // Same cast as in onBeforeItemRendered, again outside the try.
        Store store = (Store) item;

        try {
            // Stores are matched by reference, not by equals. A marker is selected when it belongs
            // to the store awaiting selection, or to the store whose details are visible in the
            // info panel, so a marker that is drawn again regains its selected state.
            if (activity.hasPendingStoreSelection && store == activity.pendingStore) {
                StoreFinderActivity.selectStore(activity, iconSetter);
            } else if (activity.storeInfoFragment.contentLayout.getVisibility() == View.VISIBLE && activity.storeInfoFragment.store == store) {
                StoreFinderActivity.selectStore(activity, iconSetter);
            }
        } catch (Exception e) {
            // Any failure, such as a null info fragment or layout, is logged and the marker is
            // left unselected.
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onClusterRendered(ClusterGroup cluster, Marker iconSetter) {

        // Mirrors onBeforeClusterRendered for a marker already on the map: reset to the default
        // icon, then try the category icon using the same key and size rules.
        iconSetter.setIcon(getClusterIcon(cluster));
        String key;

        // Key derivation is identical to the before-render hook. Change both together, or new and
        // existing cluster markers will disagree.
        if (cluster.getSize() < 50) {
            boolean sewingMachines = false;
            boolean fabrics = false;
            boolean haberdashery = false;
            boolean courses = false;

            for (Store store : (Collection<Store>) cluster.getItems()) {
                if (!sewingMachines && store.hasSewingMachine()) {
                    sewingMachines = true;
                }
                if (!fabrics && store.hasFabric()) {
                    fabrics = true;
                }
                if (!haberdashery && store.hasHaberdashery()) {
                    haberdashery = true;
                }
                if (!courses && store.hasSewingCourse()) {
                    courses = true;
                }

                // all four categories found, no need to look at more stores
                if (sewingMachines && fabrics && haberdashery && courses) {
                    break;
                }
            }

            if (sewingMachines) {
                key = "s";
            } else {
                key = "";
            }
            if (fabrics) {
                key = key.concat("f");
            }
            if (haberdashery) {
                key = androidx.activity.e_2.h(key, "h");
            }
            if (courses) {
                key = androidx.activity.e_2.h(key, "c");
            }
        } else {
            key = "sfhc";
        }

        // a single category keeps the default cluster icon
        if (key.length() == 1) {
            return;
        }

        try {

            if (cluster.getSize() == 5) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_5_" + key));
            } else if (cluster.getSize() == 6) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_6_" + key));
            } else if (cluster.getSize() == 7) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_7_" + key));
            } else if (cluster.getSize() == 8) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_8_" + key));
            } else if (cluster.getSize() == 9) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_9_" + key));
            } else if (cluster.getSize() >= 1000) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_1000_" + key));
            } else if (cluster.getSize() >= 500) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_500_" + key));
            } else if (cluster.getSize() >= 200) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_200_" + key));
            } else if (cluster.getSize() >= 100) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_100_" + key));
            } else if (cluster.getSize() >= 50) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_50_" + key));
            } else if (cluster.getSize() >= 20) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_20_" + key));
            } else if (cluster.getSize() >= 10) {
                iconSetter.setIcon((BitmapDescriptor) activity.clusterIcons.get("cluster_10_" + key));
            }
        } catch (Exception e) {
            // keeps the default cluster icon
        }
    }
}
