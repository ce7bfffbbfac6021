/*
 * Dialog button listener that opens SupportUsActivity. The new Intent takes its context from the
 * NoteListAdapter, and the adapter's fragment field starts the activity. Action 0 to 3 and any
 * other value each build the same Intent with no extras, so the action number given at
 * construction never changes what is started. The listener keeps no state beyond these two final
 * fields.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.content.Intent;

import de.quasania.quasania.commercial.SupportUsActivity;

/**
 * Listener opening the support activity on clicks to a dialog button
 */
public final class SupportUsClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final NoteListAdapter fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The switch branches differ only in the local variable name; none adds data that would
        // tell SupportUsActivity which button was pressed.
        switch (action) {
            case 0:

                Intent requestActivityIntent = new Intent(fragment.getContext(), SupportUsActivity.class);
                fragment.fragment.startActivity(requestActivityIntent);
                return;

            case 1:

                Intent supportActivityIntent = new Intent(fragment.getContext(), SupportUsActivity.class);
                fragment.fragment.startActivity(supportActivityIntent);
                return;

            case 2:

                Intent ideaActivityIntent = new Intent(fragment.getContext(), SupportUsActivity.class);
                fragment.fragment.startActivity(ideaActivityIntent);
                return;

            case 3:

                Intent errorActivityIntent = new Intent(fragment.getContext(), SupportUsActivity.class);
                fragment.fragment.startActivity(errorActivityIntent);
                return;

            default:

                Intent commentActivityIntent = new Intent(fragment.getContext(), SupportUsActivity.class);
                fragment.fragment.startActivity(commentActivityIntent);
                return;
        }

    }

    /**
     * The adapter passed here has to keep a non-null fragment field, because each click calls
     * startActivity on it.
     */
    public SupportUsClickListener(NoteListAdapter fragment, int action) {
        super();
        this.action = action;
        this.fragment = fragment;
    }
}
