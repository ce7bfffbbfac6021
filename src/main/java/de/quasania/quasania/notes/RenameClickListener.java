/*
 * Handles the confirm button of the rename dialogs in the note list. Mode 0 renames a directory:
 * it builds the new path from the fragment's current directory path and checks it against the
 * existing group names. It then either moves the directory or asks for confirmation, which
 * continues in OverwriteRenameClickListener. Any other mode renames a single note once a findNote
 * lookup for the new name returns nothing. A successful rename reloads, refilters and refreshes
 * the fragment and closes the rename dialog; a rejected or unchanged one leaves the dialog open.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import app.sync.AppUtils;
import app.sync.BaseManager;
import app.sync.SyncManager;
import adapters.RelayClickListener;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;

import java.util.Iterator;
import java.util.LinkedList;

public final class RenameClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final NoteListAdapter adapter;
    public final NoMultipleWhitespacesNoIllegalEditText textInput;
    /**
     * Meaning depends on mode: for 0 it is the directory's current name as a String, otherwise the
     * Note being renamed.
     */
    public final Object target;
    /**
     * For mode 0 it is the NoteDirectoryTreeElement being renamed, otherwise a RelativeLayout
     * handed to the warning dialog's OK listener.
     */
    public final Object extra;
    public final AlertDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int selectedMode = this.mode;
        AlertDialog dialogToDismiss = this.dialog;
        NoMultipleWhitespacesNoIllegalEditText noMultipleWhitespacesNoIllegalEditText = this.textInput;
        Object targetObject = this.target;
        Object extraObject = this.extra;
        NoteListAdapter noteListAdapter = this.adapter;
        // Used as a flag: it stays 1 while the name is taken or the rename is blocked, and is set
        // to 0 once the name is free.
        int nameTaken = 1;
        switch (selectedMode) {
            case 0:
                // Rename a directory
                String newName = (String) targetObject;
                NoteListFragment.NoteDirectoryTreeElement noteDirectoryTreeElement = (NoteListFragment.NoteDirectoryTreeElement) extraObject;
                noteListAdapter.getClass();
                String enteredName = noMultipleWhitespacesNoIllegalEditText.getText().toString().trim();
                // Blank input falls back to the current name and writes that name back into the
                // field.
                if (enteredName.length() == 0) {
                    noMultipleWhitespacesNoIllegalEditText.setText(newName);
                } else {
                    newName = enteredName;
                }
                AppUtils appUtils = AppUtils.getInstance();
                String directory = NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement);
                appUtils.getClass();
                // An unchanged name does nothing and leaves the dialog open.
                if (!newName.equals(AppUtils.stripPrefix(directory))) {
                    AppUtils pathUtils = AppUtils.getInstance();
                    NoteListFragment noteListFragment = noteListAdapter.fragment;
                    LinkedList directoryPath = noteListFragment.directoryPath;
                    pathUtils.getClass();
                    String parentPath = AppUtils.joinWithSeparator(directoryPath, "~@");
                    // For example, parent path A~@B and name C give A~@B~@C; at the top level the
                    // path is just C.
                    String newPath = TextUtils.isEmpty(parentPath) ? newName : parentPath + "~@" + newName;
                    // The loop exits with nameTaken still 1 on the first exact path match, or sets
                    // it to 0 when every group name differs.
                    Iterator it = SyncManager.getInstance().getGroupNames(noteListFragment.listMode).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            nameTaken = 0;
                            break;
                        }
                        String groupName = (String) it.next();
                        if (groupName.equals(newPath)) {
                            break;
                        }
                    }
                    if (nameTaken == 0) {
                        BaseManager contentManager = SyncManager.getInstance();
                        int listMode = noteListFragment.listMode;
                        contentManager.moveDirectory(NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement), listMode, newPath, false);
                        noteListFragment.reloadNotes(false);
                        noteListFragment.applyFilter();
                        noteListFragment.updateStatusText();
                        dialogToDismiss.dismiss();
                        return;
                    }
                    // A directory with that name already exists: ask before merging
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteListAdapter.getContext());
                    alertDialogBuilder.setTitle(R.string.my_sewing_supplies_rename_directory_duplicate_info_title);
                    String messageFormat = noteListFragment.getString(R.string.my_sewing_supplies_rename_directory_duplicate_info_text);
                    Object[] formatArgs = new Object[3];
                    // The arguments fill the message as new name, old name and new name, in that
                    // order.
                    formatArgs[0] = newName;
                    AppUtils titleUtils = AppUtils.getInstance();
                    String oldDirectory = NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement);
                    titleUtils.getClass();
                    formatArgs[1] = AppUtils.stripPrefix(oldDirectory);
                    formatArgs[2] = newName;
                    alertDialogBuilder.setMessage(String.format(messageFormat, formatArgs));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton(R.string.cancel_button, null);
                    // Yes hands the full new path and this rename dialog to
                    // OverwriteRenameClickListener. Cancel has no listener, so the rename dialog
                    // stays open for another name.
                    alertDialogBuilder.setPositiveButton(R.string.yes_button, new OverwriteRenameClickListener(noteListAdapter, noteDirectoryTreeElement, newPath, dialogToDismiss));
                    alertDialogBuilder.show();
                    return;
                }
                return;
            default:
                // Rename a note
                Note note = (Note) targetObject;
                RelativeLayout relativeLayout = (RelativeLayout) extraObject;
                noteListAdapter.getClass();
                String newNoteName = noMultipleWhitespacesNoIllegalEditText.getText().toString().trim();
                // Blank input keeps the note's current name and restores it into the field.
                if (newNoteName.length() == 0) {
                    newNoteName = note.getName();
                    noMultipleWhitespacesNoIllegalEditText.setText(note.getName());
                }
                NoteListFragment listFragment = noteListAdapter.fragment;
                // Any note that findNote returns for this name, list mode and identifier blocks
                // the rename. The warning's OK relays to relativeLayout, and the rename dialog
                // stays open.
                if (SyncManager.getInstance().findNote(newNoteName, listFragment.listMode, note.getIdentifier()) != null) {
                    AlertDialogBuilder warningBuilder = new AlertDialogBuilder(noteListAdapter.getContext());
                    warningBuilder.setTitle(R.string.my_sewing_supplies_error_same_name_warning_title);
                    warningBuilder.setMessage(R.string.my_sewing_supplies_error_same_name_warning_message);
                    warningBuilder.setCancelable(false);
                    warningBuilder.setPositiveButton(R.string.ok_button, new RelayClickListener(relativeLayout, 5));
                    warningBuilder.show();
                } else {
                    nameTaken = 0;
                }
                if (nameTaken == 0) {
                    note.setName(newNoteName);
                    // A fresh version token is generated after the name change and before the note
                    // is saved.
                    note.generateVersionToken();
                    SyncManager.getInstance().saveNote(note, false, false);
                    listFragment.reloadNotes(false);
                    listFragment.updateStatusText();
                    listFragment.applyFilter();
                    dialogToDismiss.dismiss();
                    return;
                }
                return;
        }
    }

    public RenameClickListener(NoteListAdapter noteListAdapter, NoMultipleWhitespacesNoIllegalEditText noMultipleWhitespacesNoIllegalEditText, Object targetObject, Object extraObject, AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.adapter = noteListAdapter;
        this.textInput = noMultipleWhitespacesNoIllegalEditText;
        this.target = targetObject;
        this.extra = extraObject;
        this.dialog = alertDialog;
    }
}
