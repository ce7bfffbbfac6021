/*
 * Handles the store-finder screen's button clicks, with the index given at construction choosing
 * the action in onClick; every action reads or writes fields of the shared StoreFinderActivity.
 * Indices 0 and 1 page the menu slots, 2 calls moveToHome, 3 runs the locate-me flow, 4 to 7 open
 * favorites, search, the filter dialog and the store editor, and any other index opens the map
 * settings. The locate-me flow combines the platform LocationManager with the fused provider,
 * whose answer arrives later through ActivityRef, and either zooms to the user or shows a toast
 * when no recent fix exists.
 */
package app.storefinder.ui;

import app.log.AppResourceHolder;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.settings.SettingsActivity;
import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.storefinder.StoreFavoritesActivity;
import de.quasania.quasania.storefinder.StoreFinderActivity;
import de.quasania.quasania.storefinder.StoreSearchActivity;

import app.sync.AppUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

/**
 * One instance is made per button, and its index never changes, so one class serves several
 * buttons.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final int index;
	public final StoreFinderActivity activity;

	public ActionClickListener(StoreFinderActivity storeFinderActivity, int i) {
		this.index = i;
		this.activity = storeFinderActivity;
	}

	@Override
	public final void onClick(View view) {
		int i = this.index;
		StoreFinderActivity storeFinderActivity = this.activity;
		int slot = 0;
		// Any index outside 0 to 7, negatives included, falls to default and opens the map
		// settings.
		switch (i) {
			case 0:
				// Shift every menu slot forward, then rebuild the menu buttons.
				while (true) {
					int[] slots = storeFinderActivity.activeSlots;
					if (slot < slots.length) {
						slots[slot] = slots[slot] + 1;
						slot++;
					} else {
						// Example: slots {0,1,2} become {1,2,3}, and setupMenuButtons runs once,
						// only after all slots have moved.
						storeFinderActivity.setupMenuButtons();
						storeFinderActivity.updateArrowVisibility();
						return;
					}
				}
			case 1:
				// Shift every menu slot back, then rebuild the menu buttons.
				while (true) {
					int[] slots = storeFinderActivity.activeSlots;
					if (slot < slots.length) {
						slots[slot] = slots[slot] - 1;
						slot++;
					} else {
						storeFinderActivity.setupMenuButtons();
						storeFinderActivity.updateArrowVisibility();
						return;
					}
				}
			case 2: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.moveToHome();
				return;
			}
			case 3: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				AppUtils.getInstance().getClass();
				// The request time, in seconds, is stamped before any check, so it is recorded
				// even when the dialog or permission branch ends the click.
				storeFinderActivity.locationRequestTime = AppUtils.nowSeconds();
				// When neither the network nor the gps provider is on, the dialog's positive
				// button uses LocationDialogListener index 2, which sets pendingGpsClick and opens
				// the location settings.
				if (!storeFinderActivity.locationManager.isProviderEnabled("network") && !storeFinderActivity.locationManager.isProviderEnabled("gps")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(storeFinderActivity);
					alertDialogBuilder.setTitle(R.string.storefinder_location_header);
					alertDialogBuilder.setMessage(R.string.storefinder_location_enable);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setNeutralButton(R.string.cancel_button, null);
					alertDialogBuilder.setPositiveButton(R.string.neutral_button, new LocationDialogListener(storeFinderActivity, 2));
					alertDialogBuilder.show();
					return;
				} else if (storeFinderActivity.hasLocationPermission()) {
					// This is read before updates are requested, so it is the platform's cached
					// gps fix and may be null.
					Location location = storeFinderActivity.locationManager.getLastKnownLocation("gps");
					// locationUpdatesActive keeps a second click from registering the activity
					// again; updates come at most every 500 ms and after 1 m of movement.
					if (storeFinderActivity.locationManager.isProviderEnabled("gps") && !storeFinderActivity.locationUpdatesActive) {
						storeFinderActivity.locationManager.requestLocationUpdates("gps", 500L, 1.0f, storeFinderActivity);
						storeFinderActivity.locationUpdatesActive = true;
					}
					com.google.android.gms.location.FusedLocationProviderClient locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(storeFinderActivity);
					com.google.android.gms.tasks.Task lastLocationTask = locationClient.getLastLocation();
					ActivityRef activityRef = new ActivityRef(storeFinderActivity);
					java.util.concurrent.Executor executor = com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD;
					// The success listener is posted to the main thread, so ActivityRef sets
					// lastLocation only after this handler returns; it cannot change the checks
					// below in this click.
					lastLocationTask.addOnSuccessListener(executor, activityRef);
					// Only locations younger than 30 seconds are used.
					if (storeFinderActivity.lastLocation == null && location != null && System.currentTimeMillis() - location.getTime() < 30000L) {
						storeFinderActivity.lastLocation = location;
					}
					// Example: a fix 45000 ms old is at least 30000, so it counts as unavailable;
					// the toast shows and a visible gpsMarker is removed instead of zooming.
					if (storeFinderActivity.lastLocation == null || System.currentTimeMillis() - storeFinderActivity.lastLocation.getTime() >= 30000L) {
						Toast.makeText(storeFinderActivity, R.string.storefinder_location_not_yet_available, 1).show();
						com.google.android.gms.maps.model.Marker gpsMarker = storeFinderActivity.gpsMarker;
						if (gpsMarker != null && gpsMarker.isVisible()) {
							storeFinderActivity.gpsMarker.remove();
							return;
						}
						return;
					}
					// Zoom 18 is a fixed close-up level, and the gps marker is updated after the
					// camera move.
					storeFinderActivity.zoomToUserLocation(18.0f);
					storeFinderActivity.updateGpsMarker();
					return;
				} else {
					// Request code 1 asks for fine location and its answer comes later; the
					// immediate re-check re-enters through gpsClickListener only if permission is
					// already granted.
					ActivityCompat.requestPermissions(storeFinderActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
					if (storeFinderActivity.hasLocationPermission()) {
						storeFinderActivity.gpsClickListener.onClick(null);
						return;
					}
					return;
				}
			}
			case 4: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					// Launch failures in these branches are logged through AppResourceHolder and
					// otherwise ignored, so the map screen stays open.
					storeFinderActivity.startActivityForResult(new Intent(storeFinderActivity, StoreFavoritesActivity.class), 3);
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return;
				}
			}
			case 5: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					storeFinderActivity.startActivityForResult(new Intent(storeFinderActivity, StoreSearchActivity.class), 2);
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return;
				}
			}
			case 6: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					// The current filter string goes to the dialog under givenFilters, which
					// StoreFilterFragment reads in onCreateView to grey out unselected icons.
					String filters = storeFinderActivity.storeFilters;
					StoreFilterFragment storeFilterFragment = new StoreFilterFragment();
					Bundle bundle = new Bundle();
					bundle.putString("givenFilters", filters);
					storeFilterFragment.setArguments(bundle);
					storeFilterFragment.show(storeFinderActivity.getSupportFragmentManager(), "filter");
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return;
				}
			}
			case 7: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					storeFinderActivity.startActivity(new Intent(storeFinderActivity, EditStoreActivity.class));
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return;
				}
			}
			default: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					Intent intent = new Intent(storeFinderActivity, SettingsActivity.class);
					intent.putExtra("goTo", "mapSettings");
					// needsReload is set before the settings screen opens, and the goTo extra
					// names the mapSettings section.
					storeFinderActivity.needsReload = true;
					storeFinderActivity.startActivity(intent);
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return;
				}
			}
		}
	}
}
