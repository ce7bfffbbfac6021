/*
 * One listener per button, with the index fixed when it is made. Each click reads the screen's
 * checkboxes at that moment and builds the field list from them. Any exception is logged and not
 * thrown, so a failed click leaves the update screen open.
 */
package ui;

import android.content.Intent;
import android.view.View;

import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.storefinder.UpdateStoreActivity;

import app.log.AppResourceHolder;

/**
 * Buttons of the update screen. Index 0 cancels. Index 1 opens the edit screen for the store with
 * the checked sections, each name followed by ";", and closes this screen; nothing happens while
 * no box is checked.
 */
public final class UpdateStoreButtonListener implements View.OnClickListener {

    /**
     * Both buttons share this screen: they read its checkboxes and storeId and call its finish.
     */
    public final UpdateStoreActivity activity;
    public final int index;

    public UpdateStoreButtonListener(UpdateStoreActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // Any index other than 0 acts as the confirm button, not only 1.
        switch (index) {
            case 0:
                activity.finish();
                return;
            default:
                try {
                    // Sections are appended in this fixed order, whatever order the boxes were
                    // ticked in. For example, ticking phone and then name gives "name;phone;".
                    StringBuilder fields = new StringBuilder();
                    if (activity.nameCheckBox.isChecked()) {
                        fields.append("name;");
                    }
                    if (activity.addressCheckBox.isChecked()) {
                        fields.append("address;");
                    }
                    if (activity.offersCheckBox.isChecked()) {
                        fields.append("storeOffers;");
                    }
                    if (activity.openingHoursCheckBox.isChecked()) {
                        fields.append("openingTimes;");
                    }
                    if (activity.phoneCheckBox.isChecked()) {
                        fields.append("phone;");
                    }
                    if (activity.websiteCheckBox.isChecked()) {
                        fields.append("web;");
                    }
                    if (activity.locationCheckBox.isChecked()) {
                        fields.append("mapMarker;");
                    }
                    // The closed section counts only when its box is also enabled. A box that is
                    // checked but disabled is left out.
                    if (activity.closedCheckBox.isChecked() && activity.closedCheckBox.isEnabled()) {
                        fields.append("storeClosed;");
                    }
                    // An empty builder means no box counts, so the click does nothing and the
                    // screen stays open.
                    if (fields.length() == 0) {
                        return;
                    }
                    Intent intent = new Intent(activity, EditStoreActivity.class);
                    intent.putExtra("store", activity.storeId);
                    intent.putExtra("fields", fields.toString());
                    activity.startActivity(intent);
                    // Finishing after the start takes the update screen off the back stack, so
                    // Back from the edit screen does not return to it.
                    activity.finish();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
        }
    }
}
