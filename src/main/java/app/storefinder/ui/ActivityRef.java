package app.storefinder.ui;

import de.quasania.quasania.storefinder.StoreFinderActivity;

/**
 * Carries the activity into the last-location task callback.
 */
public final class ActivityRef {
	public final StoreFinderActivity activity;

	public ActivityRef(StoreFinderActivity storeFinderActivity) {
		this.activity = storeFinderActivity;
	}
}
