/*
 * Closes the store-editing activity when a dialog button is clicked; every clickType branch,
 * including the 0 used by the cancel confirmation, calls finish.
 */
package app.storefinder.ui;

import android.content.DialogInterface;

import de.quasania.quasania.storefinder.EditStoreActivity;

public final class EditStoreDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick, although each branch ends the activity in the same way.
     */
    public final int clickType;
    public final EditStoreActivity activity;

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (clickType) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }

    }

    public EditStoreDialogClickListener(final EditStoreActivity activity, final int clickType) {
        this.clickType = clickType;
        this.activity = activity;
    }

}
