package de.quasania.quasania.notes;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import app.sync.SyncManager;

/**
 * Listener on clicks to the button of a directory of notes element
 */
public final class NoteDirectoryActionClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final NoteListAdapter fragment;
    public final NoteListFragment.NoteDirectoryTreeElement element;
    public final AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialogI, int which) {

        // Action 0 flips the archived state of every note in the directory tree. Any other value
        // only saves them.
        switch (action) {

            case 0:

                // Toggle the archived state of all notes of the note directory
                if (element.notesInThisDirectoryAndItsSubdirectories != null) {
                    // Every note but the last is saved with the third flag true, and the last with
                    // false, so that call happens once per directory. The list must not be empty,
                    // since size() - 1 is used as an index. Notes are set to the opposite of the
                    // current archive mode.
                    for (int n = 0; n < element.notesInThisDirectoryAndItsSubdirectories.size() - 1; n++) {

                        // Set archived
                        element.notesInThisDirectoryAndItsSubdirectories.get(n).setArchived(!fragment.fragment.archiveMode);

                        // Save note
                        SyncManager.getInstance().saveNote(element.notesInThisDirectoryAndItsSubdirectories.get(n), false, true);
                    }

                    // Save the last note
                    element.notesInThisDirectoryAndItsSubdirectories.get(element.notesInThisDirectoryAndItsSubdirectories.size() - 1).setArchived(!fragment.fragment.archiveMode);
                    SyncManager.getInstance().saveNote(element.notesInThisDirectoryAndItsSubdirectories.get(element.notesInThisDirectoryAndItsSubdirectories.size() - 1), false, false);
                }

                // Reload all notes
                fragment.fragment.reloadNotes(false);

                // Reapply the label filter
                fragment.fragment.applyFilter();

                // Update the status text
                fragment.fragment.updateStatusText();
                // The reload, filter and status update run before dismissing, so the list already
                // shows the saved state.
                dialog.dismiss();
                return;

            default:

                // Save all notes of the note directory
                if (element.notesInThisDirectoryAndItsSubdirectories != null) {
                    // Saves with the second flag true and leaves the archived state unchanged. The
                    // same last-note rule applies.
                    for (int n = 0; n < element.notesInThisDirectoryAndItsSubdirectories.size() - 1; n++) {

                        // Save note
                        SyncManager.getInstance().saveNote(element.notesInThisDirectoryAndItsSubdirectories.get(n), true, true);
                    }

                    // Save the last note
                    SyncManager.getInstance().saveNote(element.notesInThisDirectoryAndItsSubdirectories.get(element.notesInThisDirectoryAndItsSubdirectories.size() - 1), true, false);
                }

                // Reload all notes
                fragment.fragment.reloadNotes(false);

                // Reapply the label filter
                fragment.fragment.applyFilter();

                // Update the status text
                fragment.fragment.updateStatusText();
                dialog.dismiss();

                return;
        }

    }

    public NoteDirectoryActionClickListener(NoteListAdapter fragment, NoteListFragment.NoteDirectoryTreeElement element, AlertDialog dialog, int action) {

        super();
        this.action = action;
        this.fragment = fragment;
        this.element = element;
        this.dialog = dialog;

    }

}
