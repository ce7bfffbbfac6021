/*
 * Serves as the click listener for four different dialogs. Each picks its branch by kind and keeps
 * three untyped references in target, project and extra, which each branch casts to the types it
 * expects. Kind 0 clears a clean-up section's new measurements and units and greys its photos
 * icon. Kind 1 saves a project with true and refreshes the project list. Kind 2 opens
 * ChooseLocationActivity to check a store's position. Any other kind sends the values of two
 * number pickers to a MonthYearPickerDialog's date listener. Pairing a kind with the wrong objects
 * fails with ClassCastException.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.bumptech.glide.Glide;

import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.storefinder.EditStoreActivity;
import androidx.appcompat.app.AlertDialog;
import app.storefinder.ui.StoreAddress;
import app.comments.EditStoreTask;
import app.views.MonthYearPickerDialog;

public final class ProjectDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object project;
    public final Object extra;
    /**
     * Negative values and values above 2 all take the month-year branch.
     */
    public final int kind;

    public ProjectDialogClickListener(Object target, Object project, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.project = project;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                CleanUpProjectActivity activity = (CleanUpProjectActivity) this.target;
                CleanUpProjectSectionContainer section = (CleanUpProjectSectionContainer) this.project;
                ImageView hasPhotosView = (ImageView) this.extra;
                int reqCodeEditProjectSection = CleanUpProjectActivity.DEFAULT_RESULT_CODE;
                // Resets to null the same five values that CleanUpSaveClickListener sets on the
                // section.
                section.setNewAmount(null);
                section.setNewLength(null);
                section.setNewWidth(null);
                section.setNewWidthUnit(null);
                section.setNewLengthUnit(null);
                androidx.activity.e_2.p(R.drawable.facts_02_scissors_grayed_out, Glide.with(activity), hasPhotosView);
                return;
            // Yes button of the removal confirmation built by ProjectActionClickListener.
            // saveProject gets true here, while the start and finish paths pass false. The list
            // is refreshed before the actions dialog is dismissed.
            case 1:
                ProjectListAdapter adapter = (ProjectListAdapter) this.target;
                Project project = (Project) this.project;
                AlertDialog projectActionsDialog = (AlertDialog) this.extra;
                int initial_flag = ProjectListAdapter.initialFlag;
                // This branch has no try/catch, so an exception here reaches the dialog's click
                // dispatch.
                SyncManager.getInstance().saveProject(project, true, null);
                ProjectListFragment fragment = adapter.fragment;
                int selectedPosition = ProjectListFragment.DEFAULT_ORDER;
                fragment.reloadProjects(false, false);
                fragment.updateCountText();
                fragment.filterProjects();
                projectActionsDialog.dismiss();
                fragment.notifyActivityProjectsChanged();
                return;
            case 2:
                EditStoreTask editStoreTask = (EditStoreTask) this.target;
                EditStoreActivity editStoreActivity = (EditStoreActivity) this.project;
                StoreAddress position = (StoreAddress) this.extra;
                int REQUEST_MARKER_LOCATION_CHOOSER = EditStoreTask.MODE_UPLOAD;
                Intent intentPosition = new Intent(editStoreActivity, ChooseLocationActivity.class);
                intentPosition.putExtra("marker", editStoreTask.index);
                intentPosition.putExtra("whatIsRequested", "checkPosition");
                intentPosition.putExtra("givenLat", position.address.getLatitude());
                intentPosition.putExtra("givenLng", position.address.getLongitude());
                // The address is built as "street, zip city, country", for example "Street 1,
                // 12345 Town, Country". The street is trimmed; zip and city are used as typed.
                String address = editStoreActivity.addressEdit.getText().toString().trim() + ", "
                        + editStoreActivity.zipEdit.getText().toString() + " "
                        + editStoreActivity.cityEdit.getText().toString() + ", "
                        + editStoreActivity.countrySpinner.getSelectedItem().toString();
                intentPosition.putExtra("givenAddress", address);
                // Request code 5426 identifies this launch when the result comes back to
                // EditStoreActivity.
                editStoreActivity.startActivityForResult(intentPosition, 5426);
                return;
            default:
                MonthYearPickerDialog pickerDialog = (MonthYearPickerDialog) this.target;
                NumberPicker monthPicker = (NumberPicker) this.project;
                NumberPicker yearPicker = (NumberPicker) this.extra;
                // Month and year are passed as the pickers' values, with 0 as the day and null in
                // place of a DatePicker. Any listener used here must cope with that null.
                pickerDialog.dateSetListener.onDateSet(null, monthPicker.getValue(), yearPicker.getValue(), 0);
                return;
        }
    }
}
