/*
 * Handles the buttons of the care instruction chooser screen, with one listener per button and a
 * fixed int mode choosing what its click does. Modes 0, 3, 4, 5 and any other value show or hide
 * one symbol group. Mode 1 cancels and closes the screen, and mode 2 closes it and returns the
 * chosen items. The listener reads and writes the owner's fields directly, so the groups and
 * chosenItems must exist before the first click.
 */
package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.util.Collections;

public final class CareInstructionClickListener implements View.OnClickListener {

    /**
     * Set once at construction and never changed, so each instance always runs the same branch of
     * onClick.
     */
    public final int mode;
    public final CareInstructionChooser owner;

    public CareInstructionClickListener(CareInstructionChooser owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, so repeated
                // clicks alternate between VISIBLE and GONE.
                if (owner.washingGroup.getVisibility() == View.VISIBLE) {
                    owner.washingGroup.setVisibility(View.GONE);
                } else {
                    owner.washingGroup.setVisibility(View.VISIBLE);
                }
                break;
            case 1:

                // Cancel: the caller gets RESULT_CANCELED and no data intent.
                owner.setResult(Activity.RESULT_CANCELED);
                owner.finish();

                break;
            case 2:

                try {
                    // A failure while setting the preference is only logged, so the chosen items
                    // are still returned.
                    if (!SyncManager.getInstance().isFtsEnabled3()) {
                        SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "us_cid");
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // Sorts the owner's own list in place, so the returned string is ascending
                // whatever the click order; clicks on 7, 2, 5 give "2,5,7".
                Collections.sort(owner.chosenItems);

                final Intent intent = new Intent();
                // An empty selection is sent as an empty string under the same extra key rather
                // than leaving the extra out.
                intent.putExtra("chosenItems", owner.chosenItems != null && owner.chosenItems.size() > 0 ? AppUtils.getInstance().joinWithSeparator(owner.chosenItems, ",") : "");
                owner.setResult(Activity.RESULT_OK, intent);
                owner.finish();
                break;
            case 3:
                if (owner.bleachGroup.getVisibility() == View.VISIBLE) {
                    owner.bleachGroup.setVisibility(View.GONE);
                } else {
                    owner.bleachGroup.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (owner.dryGroup.getVisibility() == View.VISIBLE) {
                    owner.dryGroup.setVisibility(View.GONE);
                } else {
                    owner.dryGroup.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                if (owner.ironGroup.getVisibility() == View.VISIBLE) {
                    owner.ironGroup.setVisibility(View.GONE);
                } else {
                    owner.ironGroup.setVisibility(View.VISIBLE);
                }
                break;
            // Any mode outside 0 to 5 lands here and toggles the professional textile care group.
            default:
                if (owner.professionalTextileCareGroup.getVisibility() == View.VISIBLE) {
                    owner.professionalTextileCareGroup.setVisibility(View.GONE);
                } else {
                    owner.professionalTextileCareGroup.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
