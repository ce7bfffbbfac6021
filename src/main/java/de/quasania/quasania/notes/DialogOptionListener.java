/*
 * Handles the other choices of the list fragment's dialogs. Modes 0 and 1 throw away the pending
 * note or group move. Any other mode opens the support screen.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.content.Intent;

import de.quasania.quasania.commercial.SupportUsActivity;

public final class DialogOptionListener implements DialogInterface.OnClickListener {

    public final NoteListFragment fragment;
    public final int mode;

    public DialogOptionListener(NoteListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // The clicked button index is ignored, and so is the dialog. Only mode decides what
            // happens.
            case 0:
                fragment.pendingMoveItems = null;
                fragment.pendingMoveSource = null;
                break;
            case 1:
                // Clearing these fields means a later confirmation finds no directories left to
                // rename.
                fragment.pendingMoveDirs = null;
                fragment.pendingMoveDirSource = null;
                break;
            default:
                // Show support us activity
                fragment.startActivity(new Intent(fragment.getContext(), SupportUsActivity.class));
                break;
        }
    }

}
