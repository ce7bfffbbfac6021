/*
 * Handles a dialog button for SwipableNotesActivity about notes whose photos are missing. Mode 1
 * only shows an informational warning that cannot be cancelled and has a single OK button. Mode 0,
 * and every value other than 1, tries to download the missing photos.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.widget.Toast;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import app.dialog.AlertDialogBuilder;

public final class NotesActivityClickListener implements DialogInterface.OnClickListener {

    /**
     * Chooses the branch in onClick; 0 and any value other than 1 behave identically.
     */
    public final int mode;
    public final SwipableNotesActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int selectedMode = this.mode;
        SwipableNotesActivity swipableNotesActivity = this.activity;
        switch (selectedMode) {
            case 0:
                int downloadMode = SwipableNotesActivity.DEFAULT_MODE;
                swipableNotesActivity.getClass();
                // Downloads only when online. Otherwise a short no-internet toast is shown and
                // showMissingPhotosWarning is called again with true.
                if (AppUtils.getInstance().isOnline()) {
                    swipableNotesActivity.downloadMissingPhotos();
                    return;
                }
                Toast.makeText(swipableNotesActivity, R.string.fail_no_internet_try_again, Toast.LENGTH_SHORT).show();
                swipableNotesActivity.showMissingPhotosWarning(true);
                return;
            case 1:
                int warningMode = SwipableNotesActivity.DEFAULT_MODE;
                swipableNotesActivity.getClass();
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(swipableNotesActivity);
                alertDialogBuilder.setTitle(R.string.note_missing_photos_warning_title);
                alertDialogBuilder.setMessage(R.string.note_missing_photos_warning_message);
                alertDialogBuilder.setCancelable(false);
                // OK has no listener, and setCancelable(false) stops the dialog from being
                // dismissed by cancelling.
                alertDialogBuilder.setPositiveButton(R.string.ok_button, null);
                alertDialogBuilder.show();
                return;
            default:
                int retryMode = SwipableNotesActivity.DEFAULT_MODE;
                swipableNotesActivity.getClass();
                // Same online check and offline fallback as mode 0.
                if (AppUtils.getInstance().isOnline()) {
                    swipableNotesActivity.downloadMissingPhotos();
                    return;
                }
                Toast.makeText(swipableNotesActivity, R.string.fail_no_internet_try_again, Toast.LENGTH_SHORT).show();
                swipableNotesActivity.showMissingPhotosWarning(true);
                return;
        }
    }

    public NotesActivityClickListener(SwipableNotesActivity swipableNotesActivity, int mode) {
        this.mode = mode;
        this.activity = swipableNotesActivity;
    }
}
