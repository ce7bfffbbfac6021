// Stands in for the maps utils' NonHierarchicalDistanceBasedAlgorithm, which the first commit names
// algorithms.BaseAlgorithm: groups map items that lie within 100 dp of each other at a zoom level.
// Items are projected onto the 256-unit world square of zoom 0; taken in insertion order, each
// item not yet grouped starts a group of every free item within the span around it.
package algorithms;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import map.cluster.ClusterGroup;
import map.cluster.MapMarkerItem;

public class BaseAlgorithm {

    /** Distance in dp within which items are grouped. */
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    private final LinkedHashSet<MapMarkerItem> items = new LinkedHashSet<>();

    public boolean addItem(MapMarkerItem item) {
        synchronized (items) {
            return items.add(item);
        }
    }

    public boolean addItems(Collection<? extends MapMarkerItem> newItems) {
        synchronized (items) {
            return items.addAll(newItems);
        }
    }

    public boolean removeItem(MapMarkerItem item) {
        synchronized (items) {
            return items.remove(item);
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    public Collection<MapMarkerItem> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public Set<ClusterGroup> getClusters(float zoom) {
        // Half the grouping span in world units: the world is 256 dp wide at zoom 0 and doubles
        // with each zoom step.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 2d;
        List<MapMarkerItem> all = new ArrayList<>(getItems());
        Set<MapMarkerItem> visited = new HashSet<>();
        Set<ClusterGroup> result = new LinkedHashSet<>();
        for (MapMarkerItem candidate : all) {
            if (visited.contains(candidate)) {
                continue;
            }
            double[] center = project(candidate.getPosition());
            List<MapMarkerItem> members = new ArrayList<>();
            for (MapMarkerItem other : all) {
                if (visited.contains(other)) {
                    continue;
                }
                double[] point = project(other.getPosition());
                if (Math.abs(point[0] - center[0]) <= span && Math.abs(point[1] - center[1]) <= span) {
                    members.add(other);
                    visited.add(other);
                }
            }
            result.add(new Group(candidate.getPosition(), members));
        }
        return result;
    }

    /** Mercator projection onto the 256-unit world square. */
    static double[] project(LatLng position) {
        double x = position.longitude / 360d + 0.5d;
        double sin = Math.sin(Math.toRadians(position.latitude));
        double y = 0.5d * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5d;
        return new double[] {x * 256d, y * 256d};
    }

    /** One group: the position of the item that started it and all its members. */
    static final class Group implements ClusterGroup {
        private final LatLng position;
        private final List<MapMarkerItem> members;

        Group(LatLng position, List<MapMarkerItem> members) {
            this.position = position;
            this.members = Collections.unmodifiableList(members);
        }

        @Override
        public int getSize() {
            return members.size();
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection getItems() {
            return members;
        }
    }
}
