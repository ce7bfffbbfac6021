// Stands in for the maps utils' algorithm holder with its lock (the ScreenBasedAlgorithmAdapter
// around an algorithm), which the first commit names algorithms.Clusterer: item changes and
// cluster queries run between lock() and unlock().
package algorithms;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import map.cluster.ClusterGroup;
import map.cluster.MapMarkerItem;

public class Clusterer {

    private final BaseAlgorithm algorithm;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public Clusterer(BaseAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public void lock() {
        lock.writeLock().lock();
    }

    public void unlock() {
        lock.writeLock().unlock();
    }

    public boolean addItem(MapMarkerItem item) {
        return algorithm.addItem(item);
    }

    public boolean addItems(Collection<? extends MapMarkerItem> items) {
        return algorithm.addItems(items);
    }

    public boolean removeItem(MapMarkerItem item) {
        return algorithm.removeItem(item);
    }

    public void clearItems() {
        algorithm.clearItems();
    }

    public Collection<MapMarkerItem> getItems() {
        return algorithm.getItems();
    }

    public Set<ClusterGroup> getClusters(float zoom) {
        return algorithm.getClusters(zoom);
    }
}
