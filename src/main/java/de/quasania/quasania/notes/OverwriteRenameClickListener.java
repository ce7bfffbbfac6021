/*
 * Confirms a directory rename whose target path already exists; it serves as the positive button
 * of the duplicate-name dialog built by RenameClickListener. It moves the element's directory to
 * newName in the fragment's current list mode. It then reloads and refilters the list, updates the
 * status text and closes the rename dialog.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;

import app.sync.BaseManager;
import app.sync.SyncManager;
import androidx.appcompat.app.AlertDialog;

public final class OverwriteRenameClickListener implements DialogInterface.OnClickListener {

    public final NoteListAdapter adapter;
    public final NoteListFragment.NoteDirectoryTreeElement element;
    /**
     * The full target path including parent directories, not only the leaf name.
     */
    public final String newName;
    public final AlertDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NoteListAdapter noteListAdapter = this.adapter;
        noteListAdapter.getClass();
        BaseManager contentManager = SyncManager.getInstance();
        NoteListFragment noteListFragment = noteListAdapter.fragment;
        int listMode = noteListFragment.listMode;
        contentManager.moveDirectory(NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element), listMode, this.newName, false);
        noteListFragment.reloadNotes(false);
        noteListFragment.applyFilter();
        noteListFragment.updateStatusText();
        // dialog is the original rename dialog, closed only after the move and the refresh.
        this.dialog.dismiss();
    }

    public OverwriteRenameClickListener(NoteListAdapter noteListAdapter, NoteListFragment.NoteDirectoryTreeElement noteDirectoryTreeElement, String newName, AlertDialog alertDialog) {
        this.adapter = noteListAdapter;
        this.element = noteDirectoryTreeElement;
        this.newName = newName;
        this.dialog = alertDialog;
    }
}
