/*
 * Reacts to the checkboxes on the store update screen; the id given at construction tells which
 * box fired. Ids 0 to 5 re-check whether the next button may be enabled. Id 1 also forces the
 * location box checked and locked while it is on. Any other id locks or unlocks the seven detail
 * checkboxes through updateAll.
 */
package app.storefinder.ui;

import android.widget.CompoundButton;

import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.UpdateStoreActivity;

public final class UpdateStoreCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final UpdateStoreActivity activity;
    public final int id;

	public UpdateStoreCheckListener(UpdateStoreActivity activity, int id) {
        this.id = id;
        this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Ids 0, 2, 3, 4 and 5 share one action, so a new box that only affects the next button
		// needs just another such case.
		switch(id) {

            case 0:
                activity.updateNextButtonState();
                break;
            case 1:

                // Checking this box forces location: it is checked, disabled and greyed, so it
                // cannot be unchecked on its own. Unchecking this box also unchecks location and
                // restores its normal look, so any earlier location choice is lost.
                if (isChecked) {
                    activity.locationCheckBox.setChecked(true);
                    activity.locationCheckBox.setEnabled(false);
                    activity.locationCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
                } else {
                    activity.locationCheckBox.setChecked(false);
                    activity.locationCheckBox.setEnabled(true);
                    activity.locationCheckBox.setTextColor(activity.defaultTextColor);
                }

                // Runs after the location box is changed, so the button state sees the updated
                // location value.
                activity.updateNextButtonState();
                break;
            case 2:
                activity.updateNextButtonState();
                break;
            case 3:
                activity.updateNextButtonState();
                break;
            case 4:
                activity.updateNextButtonState();
                break;
            case 5:
                activity.updateNextButtonState();
                break;
            // Every id above 5, or below 0, reaches updateAll.
            default:
                updateAll(isChecked);
                break;

		}
	}

    /**
     * Disables and greys the seven detail boxes when checked, and re-enables them with
     * defaultTextColor when unchecked. Their checked states stay as they were, and
     * updateNextButtonState is not called here.
     */
    private void updateAll(boolean isChecked) {

        if (isChecked) {
            activity.offersCheckBox.setEnabled(false);
            activity.addressCheckBox.setEnabled(false);
            activity.locationCheckBox.setEnabled(false);
            activity.websiteCheckBox.setEnabled(false);
            activity.phoneCheckBox.setEnabled(false);
            activity.openingHoursCheckBox.setEnabled(false);
            activity.nameCheckBox.setEnabled(false);

            // Disabled boxes use colorLightGray, the same grey that case 1 gives the locked
            // location box.
            activity.offersCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
            activity.addressCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
            activity.locationCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
            activity.websiteCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
            activity.phoneCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
            activity.openingHoursCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
            activity.nameCheckBox.setTextColor(activity.getResources().getColor(R.color.colorLightGray));
        } else {
            activity.offersCheckBox.setEnabled(true);
            activity.addressCheckBox.setEnabled(true);
            activity.locationCheckBox.setEnabled(true);
            activity.websiteCheckBox.setEnabled(true);
            activity.phoneCheckBox.setEnabled(true);
            activity.openingHoursCheckBox.setEnabled(true);
            activity.nameCheckBox.setEnabled(true);

            activity.offersCheckBox.setTextColor(activity.defaultTextColor);
            activity.addressCheckBox.setTextColor(activity.defaultTextColor);
            activity.locationCheckBox.setTextColor(activity.defaultTextColor);
            activity.websiteCheckBox.setTextColor(activity.defaultTextColor);
            activity.phoneCheckBox.setTextColor(activity.defaultTextColor);
            activity.openingHoursCheckBox.setTextColor(activity.defaultTextColor);
            activity.nameCheckBox.setTextColor(activity.defaultTextColor);
        }

    }
}
