/*
 * Runs one fixed action for whichever dialog button it is attached to. The action comes from
 * construction, and the pressed button (which) is not read. Any failure is logged instead of
 * crashing the screen.
 */
package storemap;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.quasania.quasania.storefinder.StoreFinderActivity;

import app.log.AppResourceHolder;

/**
 * Dialog buttons of the store finder map: 0 opens the store page of Play services to install them,
 * 1 leaves the app, 3 opens the location settings.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final StoreFinderActivity activity;
    public final int action;

    public DialogClickHandler(StoreFinderActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            switch (action) {
                case 0:
                    // The store app's scheme is tried first; without a store app, the same page
                    // opens on the web.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    }
                    return;
                case 1:
                    // Closes this activity and those below it in the task that share its affinity.
                    activity.finishAffinity();
                    return;
                default:
                    // Every action other than 0 and 1 ends up here.
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
