package app.storefinder.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;

import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreFinderActivity;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import algorithms.BaseAlgorithm;
import algorithms.CalculateFeatures;
import algorithms.Clusterer;
import map.cluster.BackgroundTask;
import map.cluster.MapMarkerItem;
import rendering.ClusterView;

/**
 * Links the map callbacks to clustering. Algorithm access is bracketed by lock and unlock, with unlock always
 * in finally, and task replacement happens under the write lock.
 */
public final class StoreMapController implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	public BackgroundTask fetchTask;
	public Object clusterRenderer;
	public ClusterView strategy;
	public final ReentrantReadWriteLock lock;
	public final GoogleMap storeProvider;
	public final MarkerManager clusterManager;
	public CameraPosition cameraPosition;
	public Clusterer algorithm;
	public final StoreFinderActivity activity;
	public final MarkerManager.Collection primaryStore;
	public final MarkerManager.Collection secondaryStore;
	public ActivityRef activityRef;
	public Object clusterClickListener;
	public Object itemClickListener;

	public StoreMapController(StoreFinderActivity storeFinderActivity, Context context, GoogleMap map) {
		this.activity = storeFinderActivity;
		MarkerManager markerManager = new MarkerManager(map);
		this.lock = new ReentrantReadWriteLock();
		this.storeProvider = map;
		this.clusterManager = markerManager;
		this.primaryStore = new MarkerManager.Collection(this.clusterManager);
		this.secondaryStore = new MarkerManager.Collection(this.clusterManager);
		this.strategy = new ClusterView(context, map, this);
		this.algorithm = new Clusterer(new CalculateFeatures(new BaseAlgorithm()));
		this.fetchTask = new BackgroundTask(this);
		this.strategy.onAdd();
	}

	public final boolean addItem(MapMarkerItem item) {
		Clusterer currentAlgorithm = this.algorithm;
		currentAlgorithm.lock();
		try {
			return currentAlgorithm.addItem(item);
		} finally {
			currentAlgorithm.unlock();
		}
	}

	/** Cancels the running clustering task and starts a new one for the current camera. */
	public final void cluster() {
		// The write lock makes cancel-and-replace one step, so concurrent calls cannot leave two
		// tasks running.
		this.lock.writeLock().lock();
		try {
			this.fetchTask.cancel(true);
			BackgroundTask clusterTask = new BackgroundTask(this);
			this.fetchTask = clusterTask;
			clusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Float[]{Float.valueOf(this.storeProvider.getCameraPosition().zoom)});
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	@Override
	public final void onInfoWindowClick(Marker marker) {
		this.clusterManager.onInfoWindowClick(marker);
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		StoreFinderActivity storeFinderActivity = this.activity;
		// Taps on the home marker are consumed here and never select a store.
		if (marker.equals(storeFinderActivity.homeMarker)) {
			return true;
		}
		StoreFinderActivity.selectStore(storeFinderActivity, marker);
		return this.clusterManager.onMarkerClick(marker);
	}

	public final boolean removeItem(Store store) {
		Clusterer currentAlgorithm = this.algorithm;
		currentAlgorithm.lock();
		try {
			return currentAlgorithm.removeItem(store);
		} finally {
			currentAlgorithm.unlock();
		}
	}

	public final void setAlgorithm(Clusterer newAlgorithm) {
		// The old algorithm's items are passed to the new one inside both lock and unlock brackets, and
		// only afterwards does a fresh cluster pass run.
		newAlgorithm.lock();
		try {
			Clusterer oldAlgorithm = this.algorithm;
			this.algorithm = newAlgorithm;
			if (oldAlgorithm != null) {
				oldAlgorithm.lock();
				try {
					newAlgorithm.addItems(oldAlgorithm.getItems());
				} finally {
					oldAlgorithm.unlock();
				}
			}
		} finally {
			newAlgorithm.unlock();
		}
		this.algorithm.getClass();
		// Re-clusters straight away so the map reflects the new algorithm.
		cluster();
	}

	@Override
	public final void onCameraIdle() {
		ClusterView renderer = this.strategy;
		if (renderer instanceof GoogleMap.OnCameraIdleListener) {
			((GoogleMap.OnCameraIdleListener) renderer).onCameraIdle();
		}
		Clusterer currentAlgorithm = this.algorithm;
		GoogleMap map = this.storeProvider;
		map.getCameraPosition();
		currentAlgorithm.getClass();
		this.algorithm.getClass();
		// Re-cluster only when the camera value differs from the previous one.
		CameraPosition previousPosition = this.cameraPosition;
		// Only the zoom is compared. A camera move with an unchanged zoom does not re-cluster.
		if (previousPosition == null || previousPosition.zoom != map.getCameraPosition().zoom) {
			this.cameraPosition = map.getCameraPosition();
			cluster();
		}
	}
}
