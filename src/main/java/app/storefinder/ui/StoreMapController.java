package app.storefinder.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.CameraPosition;

import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreFinderActivity;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.log.w_2;

/**
 * Links the map callbacks to clustering. Algorithm access is bracketed by l and n, with n always
 * in finally, and task replacement happens under the write lock.
 */
public final class StoreMapController implements f5.a_2, f5.e_2, f5.b_2 {
	public s6.c_2 fetchTask;
	public s6.d_2 clusterRenderer;
	public u6.a_2 strategy;
	public final ReentrantReadWriteLock lock;
	public final w_2 storeProvider;
	public final v6.b_2 clusterManager;
	public CameraPosition cameraPosition;
	public t6.f_2 algorithm;
	public final StoreFinderActivity activity;
	public final v6.a_2 primaryStore;
	public final v6.a_2 secondaryStore;
	public ActivityRef activityRef;

	public StoreMapController(StoreFinderActivity storeFinderActivity, Context context, w_2 map) {
		this.activity = storeFinderActivity;
		v6.b_2 markerManager = new v6.b_2(map);
		this.lock = new ReentrantReadWriteLock();
		this.storeProvider = map;
		this.clusterManager = markerManager;
		this.primaryStore = new v6.a_2(this.clusterManager);
		this.secondaryStore = new v6.a_2(this.clusterManager);
		this.strategy = new u6.i_2(context, map, this);
		this.algorithm = new t6.f_2(new t6.e_2(new t6.d_2()));
		this.fetchTask = new s6.c_2(this);
		((u6.i_2) this.strategy).c();
	}

	public final boolean addItem(s6.b_2 item) {
		t6.f_2 currentAlgorithm = this.algorithm;
		currentAlgorithm.l();
		try {
			return currentAlgorithm.f(item);
		} finally {
			currentAlgorithm.n();
		}
	}

	/** Cancels the running clustering task and starts a new one for the current camera. */
	public final void cluster() {
		// The write lock makes cancel-and-replace one step, so concurrent calls cannot leave two
		// tasks running.
		this.lock.writeLock().lock();
		try {
			this.fetchTask.cancel(true);
			s6.c_2 clusterTask = new s6.c_2(this);
			this.fetchTask = clusterTask;
			clusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Float[]{Float.valueOf(this.storeProvider.u().s)});
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	@Override
	public final void c(h5.b_2 marker) {
		this.clusterManager.c(marker);
	}

	@Override
	public final boolean d(h5.b_2 marker) {
		StoreFinderActivity storeFinderActivity = this.activity;
		// Taps on the home marker are consumed here and never select a store.
		if (marker.equals(storeFinderActivity.homeMarker)) {
			return true;
		}
		StoreFinderActivity.selectStore(storeFinderActivity, marker);
		return this.clusterManager.d(marker);
	}

	public final boolean removeItem(Store store) {
		t6.f_2 currentAlgorithm = this.algorithm;
		currentAlgorithm.l();
		try {
			return currentAlgorithm.b(store);
		} finally {
			currentAlgorithm.n();
		}
	}

	public final void setAlgorithm(t6.f_2 newAlgorithm) {
		// The old algorithm's items are passed to the new one inside both l and n brackets, and
		// only afterwards does a fresh cluster pass run.
		newAlgorithm.l();
		try {
			t6.f_2 oldAlgorithm = this.algorithm;
			this.algorithm = newAlgorithm;
			if (oldAlgorithm != null) {
				oldAlgorithm.l();
				try {
					newAlgorithm.g(oldAlgorithm.a());
				} finally {
					oldAlgorithm.n();
				}
			}
		} finally {
			newAlgorithm.n();
		}
		this.algorithm.getClass();
		// Re-clusters straight away so the map reflects the new algorithm.
		cluster();
	}

	@Override
	public final void s() {
		u6.a_2 renderer = this.strategy;
		if (renderer instanceof f5.a_2) {
			((f5.a_2) renderer).s();
		}
		t6.f_2 currentAlgorithm = this.algorithm;
		w_2 map = this.storeProvider;
		map.u();
		currentAlgorithm.getClass();
		this.algorithm.getClass();
		// Re-cluster only when the camera value differs from the previous one.
		CameraPosition previousPosition = this.cameraPosition;
		// Only the s field is compared. A camera move with an unchanged s does not re-cluster.
		if (previousPosition == null || previousPosition.s != map.u().s) {
			this.cameraPosition = map.u();
			cluster();
		}
	}
}
