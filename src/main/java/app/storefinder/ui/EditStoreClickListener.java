/*
 * Handles every click on the store-editing screen, and the clickType fixed at construction picks
 * the action. Types 0 to 3 toggle one offer flag on the activity and reload its enabled or
 * disabled icon through Glide. Type 4 asks for confirmation before leaving. Any other value
 * validates the visible form sections in order. On success it saves directly, geocodes the typed
 * address in a background task, or asks the user to place the map marker. The listener keeps no
 * state of its own: it reads and writes the activity's fields, so the flags toggled here are the
 * same ones validation checks and the marker name is built from.
 */
package app.storefinder.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.dialog.AlertDialogBuilder;
import app.comments.EditStoreTask;
import app.dialog.StoreLocationClickListener;
import app.sync.AppUtils;
import app.text.StringBuilderHelper;

public final class EditStoreClickListener implements View.OnClickListener {
    /**
     * Fixed when the listener is built; values 0 to 4 have their own actions and any other value
     * runs the validate-and-save path.
     */
    public final int clickType;
    /**
     * Activity whose views and flags are read and changed on each click.
     */
    public final EditStoreActivity activity;

    @Override
    public final void onClick(final View view) {
        switch (clickType) {
            case 0:
                // The flag and its drawable are changed together so the icon always matches
                // hasFabrics; a second click restores the previous state.
                if (!activity.hasFabrics) {
                    activity.hasFabrics = true;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_fabrics).into(activity.fabricImage);
                } else {
                    activity.hasFabrics = false;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_fabrics_disabled).into(activity.fabricImage);
                }
                break;
            case 1:
                // Same toggle as case 0, for the haberdashery flag and icon.
                if (!activity.hasHaberdashery) {
                    activity.hasHaberdashery = true;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_haberdashery).into(activity.haberdasheryImage);
                } else {
                    activity.hasHaberdashery = false;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_haberdashery_disabled).into(activity.haberdasheryImage);
                }
                break;
            case 2:
                // Same toggle, for the course flag and icon.
                if (!activity.hasCourse) {
                    activity.hasCourse = true;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_course).into(activity.courseImage);
                } else {
                    activity.hasCourse = false;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_course_disabled).into(activity.courseImage);
                }
                break;
            case 3:
                // Same toggle, for the sewing machine flag and icon.
                if (!activity.hasSewingMachine) {
                    activity.hasSewingMachine = true;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_sewing_machine).into(activity.sewingMachineImage);
                } else {
                    activity.hasSewingMachine = false;
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.icon_sewing_machine_disabled).into(activity.sewingMachineImage);
                }
                break;
            case 4: {
                // The positive button gets an EditStoreDialogClickListener of type 0, which
                // finishes the activity; no listener is attached to the negative button here.
                final AlertDialogBuilder cancelDialog = new AlertDialogBuilder(activity);
                cancelDialog.setTitle(R.string.sure_to_cancel_title);
                cancelDialog.setMessage(R.string.sure_to_cancel);
                cancelDialog.setCancelable(true);
                cancelDialog.setNegativeButton(R.string.no_button, null);
                cancelDialog.setPositiveButton(R.string.yes_button, new EditStoreDialogClickListener(activity, 0));
                cancelDialog.show();
                break;
            }
            default:
                // Checks run in a fixed order and each one after the first is skipped once isValid
                // is false, so only the first failing section shows a toast. A section whose
                // layout is not visible is not checked.
                boolean isValid = true;
                if (activity.nameLayout.getVisibility() == View.VISIBLE) {
                    // The name needs at least 3 characters after trimming, so "  ab " fails.
                    if (activity.nameEdit.getText().toString().trim().length() < 3) {
                        isValid = false;
                        Toast.makeText(activity, R.string.edit_store_validate_name, Toast.LENGTH_LONG).show();
                    }
                }
                if (isValid && activity.addressLayout.getVisibility() == View.VISIBLE) {
                    // Street needs 4 trimmed characters, zip 3 and city 2; any one short field
                    // fails the whole address with a single toast.
                    if (activity.addressEdit.getText().toString().trim().length() < 4 || activity.zipEdit.getText().toString().trim().length() < 3 || activity.cityEdit.getText().toString().trim().length() < 2) {
                        isValid = false;
                        Toast.makeText(activity, R.string.edit_store_validate_address, Toast.LENGTH_LONG).show();
                    }
                }
                if (isValid && activity.openingTimesLayout.getVisibility() == View.VISIBLE) {
                    // Walks every opening-time field row by row and stops at the first one that
                    // does not match.
                    for (final NoMultipleWhitespacesNoIllegalEditText[] array : activity.openingTimeEdits) {
                        for (final AppCompatEditText editText : array) {
                            AppUtils.getInstance();
                            final String time = editText.getText().toString();
                            // An empty field is allowed; anything else has to be a time such as 9:30 or 23:05.
                            if (time.trim().length() != 0
                                    && !time.matches("^(0|00|01|1|02|2|03|3|04|4|05|5|06|6|07|7|08|8|09|9|10|11|12|13|14|15|16|17|18|19|20|21|22|23)(:)((0{0,1}[0-9])|([12345][0-9]))")) {
                                // Reached for input such as 24:00 or 9:60; 9:5 passes because the
                                // minute part may be a single digit.
                                isValid = false;
                                break;
                            }
                        }
                        // Also leaves the outer row loop once a bad field has been found.
                        if (!isValid) break;
                    }
                    // Shown once, after both loops have ended.
                    if (!isValid) {
                        Toast.makeText(activity, R.string.edit_store_validate_opening_times, Toast.LENGTH_LONG).show();
                    }
                }
                if (isValid && activity.webLayout.getVisibility() == View.VISIBLE) {
                    final String webUrl = activity.webEdit.getText().toString().trim();
                    // An empty web field passes; a non-empty one must match the whole
                    // Patterns.WEB_URL pattern.
                    if (webUrl.length() > 0) {
                        isValid = Patterns.WEB_URL.matcher(webUrl).matches();
                    }
                    if (!isValid) {
                        Toast.makeText(activity, R.string.edit_store_validate_web, Toast.LENGTH_LONG).show();
                    }
                }
                if (isValid && activity.offersLayout.getVisibility() == View.VISIBLE) {
                    // At least one of the four offer flags toggled by cases 0 to 3 must be set.
                    isValid = activity.hasHaberdashery || activity.hasSewingMachine || activity.hasCourse || activity.hasFabrics;
                    if (!isValid) {
                        Toast.makeText(activity, R.string.edit_store_validate_offers, Toast.LENGTH_LONG).show();
                    }
                }
                if (isValid) {
                    // Checked whatever the layouts show; 4999 trimmed characters pass and 5000
                    // fail.
                    if (activity.commentEdit.getText().toString().trim().length() >= 5000) {
                        isValid = false;
                        Toast.makeText(activity, R.string.edit_store_validate_comment_long, Toast.LENGTH_LONG).show();
                    }
                }
                if (isValid) {
                    // False on the first successful validation, when the else branch shows a
                    // double-check note instead of saving; only a later click reaches the save
                    // steps.
                    if (activity.isMapMarkerOnly) {
                        // The marker drawable name lists the offers: s, f, h and c.
                        String markerFlags;
                        // Flags are added in the fixed order s, f, h, c; with only sewing machine
                        // and fabrics set, markerFlags ends up as sf.
                        if (activity.hasSewingMachine) {
                            markerFlags = "s";
                        } else {
                            markerFlags = "";
                        }
                        if (activity.hasFabrics) {
                            markerFlags = markerFlags.concat("f");
                        }
                        if (activity.hasHaberdashery) {
                            markerFlags = androidx.activity.e_2.h(markerFlags, "h");
                        }
                        final String markerDrawableName = StringBuilderHelper.concat("marker_", activity.hasCourse ? androidx.activity.e_2.h(markerFlags, "c") : markerFlags);
                        // getIdentifier returns 0 when this package has no drawable with that
                        // name; the id goes to the marker dialog or to the geocoding task.
                        final int markerResId = activity.getResources().getIdentifier(markerDrawableName, "drawable", activity.getPackageName());
                        // An exact match means only the marker is being edited, so the user is
                        // asked to place it by hand; StoreLocationClickListener receives the
                        // marker id and type 1.
                        if (activity.fields != null && activity.fields.equals("mapMarker;")) {
                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(this.activity);
                            alertDialog.setTitle(R.string.edit_store_select_marker_position_title);
                            alertDialog.setMessage(R.string.edit_store_select_marker_position);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(R.string.ok_button, new StoreLocationClickListener(activity, markerResId, 1));
                            alertDialog.show();
                        } else if (activity.store == null || activity.fields != null && (activity.fields.contains("mapMarker") || activity.addressLayout.getVisibility() == View.VISIBLE)) {
                            // Reached for a new store (store null), or when fields is non-null and
                            // either contains mapMarker or the address section is visible; &&
                            // binds tighter than || in the condition above.
                            if (AppUtils.getInstance().isOnline()) {
                                // Gives "<street>, <zip> <city>, <country>". Only the street is
                                // trimmed, and the country is the text of the spinner's selected
                                // item.
                                final String fullAddressForGeocoding = activity.addressEdit.getText().toString().trim() + ", " + activity.zipEdit.getText().toString() + " " + activity.cityEdit.getText().toString() + ", " + activity.countrySpinner.getSelectedItem().toString();
                                // Non-cancelable progress dialog, handed to the task together with
                                // the marker id, the drawable name and the address.
                                final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(R.string.edit_store_checking_address_progress_title);
                                progressDialog.setMessage(activity.getString(R.string.edit_store_checking_address_progress_message));
                                progressDialog.show();
                                final EditStoreTask checkAddressTask = new EditStoreTask(activity, progressDialog, markerResId, markerDrawableName, fullAddressForGeocoding, 0);
                                // Runs on the thread pool so it does not queue behind other
                                // AsyncTasks on the default serial executor; the address is also
                                // the task's single parameter.
                                checkAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{fullAddressForGeocoding});
                            } else {
                                // Offline: nothing is saved, and the user can click again once
                                // connected.
                                Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // The store exists and neither the marker nor the address is being
                            // edited, so saveStore is called with null and no geocoding is done.
                            this.activity.saveStore(null);
                        }
                    } else {
                        final AlertDialogBuilder alertDialog2 = new AlertDialogBuilder(activity);
                        alertDialog2.setTitle(R.string.edit_store_double_check_message_title);
                        alertDialog2.setMessage(R.string.edit_store_double_check_message);
                        alertDialog2.setCancelable(true);
                        alertDialog2.setPositiveButton(R.string.ok_button, null);
                        alertDialog2.show();
                        // Set after the note is shown, so the next save click takes the branch
                        // above.
                        activity.isMapMarkerOnly = true;
                    }
                }
                break;
        }
    }

    public EditStoreClickListener(final EditStoreActivity activity, final int clickType) {
        this.clickType = clickType;
        this.activity = activity;
    }

}
