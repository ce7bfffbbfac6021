/*
 * Handles the positive buttons of the store finder's location dialogs, with the index set at
 * construction choosing the action. 0 opens a market details page and closes the activity's task,
 * 1 only closes the task, and 2 or any other index sets pendingGpsClick and opens the system
 * location source settings.
 */
package app.storefinder.ui;

import app.log.AppResourceHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.quasania.quasania.storefinder.StoreFinderActivity;

public final class LocationDialogListener implements DialogInterface.OnClickListener {
	public final int index;
	public final StoreFinderActivity activity;

	public LocationDialogListener(StoreFinderActivity storeFinderActivity, int i) {
		this.index = i;
		this.activity = storeFinderActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		int index = this.index;
		StoreFinderActivity storeFinderActivity = this.activity;
		switch (index) {
			case 0: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
					// The task is finished before the intent starts, and the catch finishes it
					// too, so a failed launch still closes the task.
					storeFinderActivity.finishAndRemoveTask();
					storeFinderActivity.startActivity(intent);
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					storeFinderActivity.finishAndRemoveTask();
					return;
				}
			}
			case 1: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.finishAndRemoveTask();
				return;
			}
			case 2: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.getClass();
				try {
					// The flag is set first, so it stays set even when starting the settings
					// screen throws.
					storeFinderActivity.pendingGpsClick = true;
					storeFinderActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
					return;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return;
				}
			}
			// This does the same as index 2 but without the try, so a failed launch propagates to
			// the caller.
			default: {
				int mode = StoreFinderActivity.DEFAULT_MODE;
				storeFinderActivity.pendingGpsClick = true;
				storeFinderActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
				return;
			}
		}
	}
}
