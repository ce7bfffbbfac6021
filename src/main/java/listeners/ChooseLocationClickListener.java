/*
 * Handles the buttons of the location chooser screen: action 0 shows the map, action 1 confirms
 * the chosen point, and any other action cancels with RESULT_CANCELED. Confirming builds a result
 * intent with lat and lng. It adds address, city, country and zip only when the address text has
 * not changed since the last suggestion was picked. When the caller asked for a home location, the
 * point is also saved in user preferences and queued for sync. If the user is not findable, a
 * dialog driven by ChooseLocationDialogListener asks first.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.log.AppResourceHolder;

import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.syncservice.SetHomeEvent;

import app.dialog.AlertDialogBuilder;

public final class ChooseLocationClickListener implements View.OnClickListener {
    public final int action;
    public final ChooseLocationActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChooseLocationActivity activity;
        int i = this.action;
        ChooseLocationActivity activity2 = this.activity;
        switch (i) {
            case 0: {
                int initialFlag = ChooseLocationActivity.initialFlag;
                activity2.showMapLayout();
                break;
            }
            case 1: {
                int initialFlag = ChooseLocationActivity.initialFlag;
                activity2.getClass();
                try {
                    // With no selected point, nothing is returned and the screen stays open behind
                    // a long toast.
                    if (activity2.selectedLatLng == null) {
                        Toast.makeText(activity2, R.string.choose_latlng_no_location_set, 1).show();
                    } else {
                        boolean finishAfter = true;
                        // Missing extras or a missing whatIsRequested value throw here, ending in
                        // the outer catch that logs and shows the generic error toast.
                        if (activity2.getIntent().getExtras().getString("whatIsRequested").equals("home")) {
                            // Coordinates are stored as floats, so precision beyond about seven
                            // significant digits is lost.
                            SyncManager.getInstance().putPrefForUser(new Double(activity2.selectedLatLng.latitude).floatValue(), "us_userHomeLat");
                            SyncManager.getInstance().putPrefForUser(new Double(activity2.selectedLatLng.longitude).floatValue(), "us_userHomeLng");
                            SyncManager.getInstance().queueSetHome(new SetHomeEvent(new Double(activity2.selectedLatLng.latitude).floatValue(), new Double(activity2.selectedLatLng.longitude).floatValue()));
                            SyncManager.getInstance().fetchListener = null;
                            try {
                                if (!SyncManager.getInstance().getBooleanPref("us_userFindable", false)) {
                                    // The dialog's buttons finish the activity once answered.
                                    finishAfter = false;
                                    ChooseLocationDialogListener choseMarketDialogListener = new ChooseLocationDialogListener(activity2, 0);
                                    ChooseLocationDialogListener choseMarketDialogListener2 = new ChooseLocationDialogListener(activity2, 1);
                                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity2);
                                    alertDialogBuilder.setTitle(R.string.choose_latlng_choose_home_set_findable_title);
                                    alertDialogBuilder.setMessage(R.string.choose_latlng_choose_home_set_findable_question);
                                    alertDialogBuilder.setPositiveButton(R.string.yes_button, choseMarketDialogListener);
                                    alertDialogBuilder.setNegativeButton(R.string.no_button, choseMarketDialogListener2);
                                    alertDialogBuilder.setCancelable(false);
                                    alertDialogBuilder.show();
                                } else {
                                    finishAfter = true;
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                            activity = activity2;
                        } else {
                            activity = activity2;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("lat", activity.selectedLatLng.latitude);
                        intent.putExtra("lng", activity.selectedLatLng.longitude);
                        // Address extras are added only if the address text has not been edited
                        // since the last suggestion was selected, so an address typed over by the
                        // user is not paired with old parts.
                        if (activity.selectedAddress != null && activity.addressInput.getLastTextChange() <= activity.lastSelectionTime) {
                            try {
                                // The city is the comma part that starts with the postal code and
                                // a space: for postal code 10 and part "10 Town", substring(3)
                                // gives "Town". The address is the first comma part.
                                String[] addressParts = activity.selectedAddress.getAddressLine(0).split(",");
                                for (String part : addressParts) {
                                    if (part.trim().startsWith(activity.selectedAddress.getPostalCode() + " ")) {
                                        intent.putExtra("city", part.trim().substring(activity.selectedAddress.getPostalCode().length() + 1));
                                    }
                                }
                                intent.putExtra("address", addressParts[0]);
                                intent.putExtra("country", activity.selectedAddress.getCountryName());
                                intent.putExtra("zip", activity.selectedAddress.getPostalCode());
                            } catch (Exception unused) {
                            }
                        }
                        // The result is set even when finishing is deferred, so a later finish
                        // from the dialog still returns these extras.
                        activity.setResult(-1, intent);
                        if (finishAfter) {
                            activity.finish();
                        }
                    }
                } catch (Exception e2) {
                    AppResourceHolder.getInstance().logException(e2);
                    Toast.makeText(activity2, R.string.fail_error_occurred, 1).show();
                }
                break;
            }
            default: {
                int initialFlag = ChooseLocationActivity.initialFlag;
                activity2.setResult(0);
                activity2.finish();
                break;
            }
        }
    }

    public ChooseLocationClickListener(ChooseLocationActivity choseMarketActivity, int i) {
        this.action = i;
        this.activity = choseMarketActivity;
    }
}
