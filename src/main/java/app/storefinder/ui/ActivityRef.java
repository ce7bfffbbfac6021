package app.storefinder.ui;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import de.quasania.quasania.storefinder.StoreFinderActivity;

/**
 * Carries the activity into the last-location task callback.
 */
public final class ActivityRef implements OnSuccessListener<Location> {
	public final StoreFinderActivity activity;

	public ActivityRef(StoreFinderActivity storeFinderActivity) {
		this.activity = storeFinderActivity;
	}

	/**
	 * A last known location from the fused provider becomes the activity's location; null (no
	 * fix known) leaves it as it is.
	 */
	@Override
	public void onSuccess(Location location) {
		if (location != null) {
			activity.lastLocation = location;
		}
	}
}
