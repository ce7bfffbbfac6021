// Stands in for the maps utils' PreCachingAlgorithmDecorator, which the first commit names
// algorithms.CalculateFeatures: keeps the groups computed per whole zoom level until the items
// change, and passes everything else on to the algorithm it decorates.
package algorithms;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import map.cluster.ClusterGroup;
import map.cluster.MapMarkerItem;

public class CalculateFeatures extends BaseAlgorithm {

    private final BaseAlgorithm algorithm;
    private final Map<Integer, Set<ClusterGroup>> cache = new HashMap<>();

    public CalculateFeatures(BaseAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public boolean addItem(MapMarkerItem item) {
        boolean changed = algorithm.addItem(item);
        if (changed) {
            clearCache();
        }
        return changed;
    }

    @Override
    public boolean addItems(Collection<? extends MapMarkerItem> items) {
        boolean changed = algorithm.addItems(items);
        if (changed) {
            clearCache();
        }
        return changed;
    }

    @Override
    public boolean removeItem(MapMarkerItem item) {
        boolean changed = algorithm.removeItem(item);
        if (changed) {
            clearCache();
        }
        return changed;
    }

    @Override
    public void clearItems() {
        algorithm.clearItems();
        clearCache();
    }

    @Override
    public Collection<MapMarkerItem> getItems() {
        return algorithm.getItems();
    }

    @Override
    public Set<ClusterGroup> getClusters(float zoom) {
        int level = (int) zoom;
        synchronized (cache) {
            // Only this level is computed, and every level stays cached until the items change.
            // The maps utils' decorator differs: it keeps five levels in an LRU cache and
            // precomputes both neighbouring levels in background threads.
            Set<ClusterGroup> clusters = cache.get(level);
            if (clusters == null) {
                clusters = algorithm.getClusters(level);
                cache.put(level, clusters);
            }
            return clusters;
        }
    }

    private void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
