/*
 * Confirms three dialogs on the note and directory screens, with one action code fixed when the
 * listener is created: saving a note from the note list, choosing notes for a new note directory,
 * and adding a directory in the directory chooser. Directory paths are strings whose levels are
 * joined with "~@", so "A~@B" is B inside A. The target, input and extra fields are untyped and
 * are cast to the types each action expects, so the creator has to pass matching objects.
 * NoteNavigationClickListener creates the directory chooser variant with action 0.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import billing.DirectoryArrayUtils;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.SortComparator;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.text.StringBuilderHelper;
import androidx.appcompat.app.AlertDialog;
import app.ui.DirectoryAdapter;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class NoteDialogConfirmListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * Its type depends on the action: a NoteListAdapter for the default action, a NoteListFragment
     * for 1 and a DirectoryAdapter for 0.
     */
    public final Object target;
    public final PreloadDefaults input;
    public final Object extra;

    public NoteDialogConfirmListener(Object target, PreloadDefaults input, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Used as the parent prefix when a new directory sits at the top level.
        String empty = "";
        switch (this.action) {
            default: {
                // The default action saves the note with flags true and false, then refreshes the
                // list, the status text and the filter.
                NoteListAdapter noteListAdapter = (NoteListAdapter) this.target;
                Note note = (Note) this.input;
                AlertDialog dialog = (AlertDialog) this.extra;
                NoteListFragment fragment = noteListAdapter.fragment;
                try {
                    SyncManager.getInstance().saveNote(note, true, false);
                    fragment.reloadNotes(false);
                    fragment.updateStatusText();
                    fragment.applyFilter();
                    // Dismissed only after all refresh steps succeed; on failure the dialog stays
                    // open and a toast is shown.
                    dialog.dismiss();
                    return;
                }
                catch (Exception e) {
                    Toast.makeText(noteListAdapter.getContext(), R.string.fail_error_occurred, 0).show();
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 1: {
                // Action 1 creates a directory inside the current one in the note list, then lets
                // the user choose notes to move into it.
                NoteListFragment fragment = (NoteListFragment) this.target;
                NoMultipleWhitespacesNoIllegalEditText editText = (NoMultipleWhitespacesNoIllegalEditText) this.input;
                ArrayList existingDirs = (ArrayList) this.extra;
                try {
                    String name = editText.getText().toString().trim();
                    // A name that is empty after trimming shows a toast and leaves the dialog's
                    // flow without creating anything.
                    if (name.trim().length() == 0) {
                        Toast.makeText(fragment.getContext(), R.string.my_sewing_supplies_create_directory_no_name_entered, 1).show();
                        return;
                    }
                    // The current path levels are joined with "~@"; at the top level this is
                    // empty, so the new path is just the name, while under "A" it becomes
                    // "A~@Name".
                    String parentPath = AppUtils.getInstance().joinWithSeparator(fragment.directoryPath, "~@");
                    String newPath = new StringBuilder().append(parentPath.length() != 0 ? parentPath.concat("~@") : empty).append(name.trim()).toString();
                    // An existing directory with the same path ends the action silently, without a
                    // message.
                    if (existingDirs.contains(newPath)) return;
                    // Kept on the fragment so the chooser result arriving under request code 526
                    // knows which directory to fill.
                    fragment.pendingTargetPath = newPath;
                    Intent intent = new Intent(fragment.getContext(), ChooseNoteActivity.class);
                    intent.putExtra("chooserMode", 2);
                    intent.putExtra("chooseForDirName", AppUtils.getInstance().stripPrefix(fragment.pendingTargetPath));
                    intent.putExtra("choose", fragment.listMode);
                    try {
                        // The new directory and all its parents must not be chosen as target
                        ArrayList<String> notSelectable = new ArrayList<>();
                        // For "A~@B~@C" the list becomes "A", "A~@B" and "A~@B~@C"; a path without
                        // a separator blocks only itself.
                        if (fragment.pendingTargetPath.contains("~@")) {
                            String[] parts = fragment.pendingTargetPath.split("~@");
                            if (parts.length > 0) {
                                String path = parts[0];
                                notSelectable.add(path);
                                if (parts.length > 1) {
                                    for (int i = 1; i < parts.length; ++i) {
                                        path = path + "~@" + parts[i];
                                        notSelectable.add(path);
                                    }
                                }
                            }
                        } else {
                            notSelectable.add(fragment.pendingTargetPath);
                        }
                        if (notSelectable.size() > 0) {
                            intent.putExtra("dirsNotSelectable", notSelectable.toArray(new String[notSelectable.size()]));
                        }
                    }
                    catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    // Each optional extra is built in its own try block, so a failure there drops
                    // only that extra and the chooser still starts.
                    try {
                        if (fragment.directoryPath.size() > 0) {
                            for (int i = 0; i < fragment.listAdapter.getCount(); ++i) {
                                // The start directory is passed only inside a subdirectory and
                                // only when at least one list element has type 2.
                                if (NoteListFragment.NoteDirectoryTreeElement.getType((NoteListFragment.NoteDirectoryTreeElement) fragment.listAdapter.getItem(i)) != 2) continue;
                                intent.putExtra("startDir", AppUtils.getInstance().joinList("~@", fragment.directoryPath));
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    fragment.startActivityForResult(intent, 526);
                    return;
                }
                catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 0: {
                // Action 0 adds a directory in the directory chooser, under parentDir, without
                // saving anything yet.
                DirectoryAdapter adapter = (DirectoryAdapter) this.target;
                NoMultipleWhitespacesNoIllegalEditText editText = (NoMultipleWhitespacesNoIllegalEditText) this.input;
                String parentDir = (String) this.extra;
                String name = editText.getText().toString().trim();
                ChooseOrCreateDirectoryActivity activity = (ChooseOrCreateDirectoryActivity) adapter.activity;
                if (name.trim().length() == 0) {
                    Toast.makeText(activity, R.string.my_sewing_supplies_create_directory_no_name_entered, 1).show();
                    return;
                }
                // The new path is the parent path plus "~@" plus the trimmed name, or just the
                // name when parentDir is empty.
                String newDir = new StringBuilder().append(parentDir.length() != 0 ? parentDir.concat("~@") : empty).append(name.trim()).toString();
                // Existing or blocked paths return silently, leaving the list unchanged.
                if (activity.directories.contains(newDir)) return;
                String[] dirsToBlock = activity.dirsToBlock;
                if (dirsToBlock != null && DirectoryArrayUtils.contains(dirsToBlock, newDir)) return;
                // Keep only the parent directory and the directories that existed before
                Iterator iterator = activity.directories.iterator();
                while (iterator.hasNext()) {
                    String dir = (String) iterator.next();
                    if (!dir.equals(parentDir) && !activity.allDirectories.contains(dir)) {
                        iterator.remove();
                    }
                }
                activity.selectedDir = newDir;
                if (newDir.contains("~@")) {
                    // Each ancestor, from the top-level part parts[0] down, is added if missing.
                    String[] parts = activity.selectedDir.split("~@");
                    // For "A~@B" this adds "A" if missing and then "A~@B", so every level of the
                    // new path is listed.
                    String path = parts[0];
                    if (!activity.directories.contains(path)) {
                        activity.directories.add(path);
                    }
                    for (int i = 1; i < parts.length; ++i) {
                        path = StringBuilderHelper.joinStart(path, "~@").append(parts[i]).toString();
                        if (!activity.directories.contains(path)) {
                            activity.directories.add(path);
                        }
                    }
                } else {
                    // A top-level name needs no existence check here, because duplicates already
                    // returned above and pruning only removes entries.
                    activity.directories.add(activity.selectedDir);
                }
                // The new directory becomes both the selection and the preset before the list is
                // sorted and redrawn.
                activity.presetDir = activity.selectedDir;
                Collections.sort(activity.directories, new SortComparator(14));
                activity.adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
