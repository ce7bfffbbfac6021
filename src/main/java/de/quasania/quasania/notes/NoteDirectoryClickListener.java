/*
 * Handles taps on a directory row in the note list. Mode 0 opens a context menu dialog for the
 * directory, and every other mode toggles the directory's selection. Selection state lives in the
 * owning fragment: the selectedDirCounts map (directory to note count) and the selectedNoteIds
 * collection. This listener edits them and then asks the fragment to refresh its selection button
 * and redraw the list. The menu gives each row a DirectoryActionListener that carries the same
 * adapter, element and dialog plus an action code, so the directory operations themselves happen
 * there.
 */
package de.quasania.quasania.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.dialog.DialogDismissClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement;

import java.util.HashMap;
import androidx.appcompat.app.AlertDialog;

public final class NoteDirectoryClickListener implements View.OnClickListener {
    public final int mode;
    public final NoteListAdapter owner;
    public final NoteDirectoryTreeElement element;
    @Override
    public final void onClick(View v) {

        // Arrow cases never fall through, and default is taken for every mode except 0 wherever it
        // is written. So 0 opens the menu and any other value toggles selection.
        switch (this.mode) {
            default -> {

                try {
                    // The map is created on first use, so a null map behaves as an empty
                    // selection.
                    if (this.owner.fragment.selectedDirCounts == null) {
                        this.owner.fragment.selectedDirCounts = new HashMap<>();
                    }

                    // The directory is not yet selected, so it is recorded with the number of
                    // notes in it and its subdirectories. That count is 0 when the list is null or
                    // empty.
                    if (!this.owner.fragment.selectedDirCounts.containsKey(NoteDirectoryTreeElement.getDirectory(this.element))) {
                        this.owner.fragment.selectedDirCounts.put(NoteDirectoryTreeElement.getDirectory(this.element), this.element.notesInThisDirectoryAndItsSubdirectories != null && this.element.notesInThisDirectoryAndItsSubdirectories.size() > 0 ? this.element.notesInThisDirectoryAndItsSubdirectories.size() : 0);

                        // Notes picked one by one that lie inside this directory are dropped from
                        // selectedNoteIds, so each is counted only through the directory entry.
                        // Example: a directory holds 3 notes and 2 of them are individually
                        // selected; the result is count 3 stored and those 2 ids removed.
                        // Deselecting the directory later does not bring the 2 ids back.
                        if (this.owner.fragment.selectedNoteIds != null && this.owner.fragment.selectedNoteIds.size() > 0 && this.element.notesInThisDirectoryAndItsSubdirectories != null && this.element.notesInThisDirectoryAndItsSubdirectories.size() > 0) {
                            for (de.quasania.quasania.notes.Note note : this.element.notesInThisDirectoryAndItsSubdirectories) {
                                if (this.owner.fragment.selectedNoteIds.contains(note.getIdentifier())) {
                                    this.owner.fragment.selectedNoteIds.remove(note.getIdentifier());
                                }
                            }
                        }
                    } else {
                        // The directory is already selected, so a second tap removes its entry and
                        // deselects it as a whole.
                        this.owner.fragment.selectedDirCounts.remove(NoteDirectoryTreeElement.getDirectory(this.element));
                    }

                    // Both branches reach this refresh, so the button and the list always reflect
                    // the changed maps.
                    this.owner.fragment.updateSelectionButton();
                    this.owner.fragment.listAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // Any failure is logged and swallowed, so a bad tap never crashes the list.
                    AppResourceHolder.getInstance().logException(e);
                }
            }

            case 0 -> {

                    // Declared outside the try so the window sizing below can use it. The catch
                    // returns, which lets the compiler treat it as assigned afterwards.
                    AlertDialog dialog;
                    try {

                        LayoutInflater inflater = this.owner.fragment.getLayoutInflater();

                        View layout = inflater.inflate(R.layout.dialog_note_directory_context_menu, null);

                        RelativeLayout renameItem = layout.findViewById(R.id.note_dir_dialog_rename_item);
                        ImageView renameItemImage = layout.findViewById(R.id.note_dir_dialog_rename_item_image);
                        // Each menu icon is loaded through Glide into its own image view.
                        Glide.with(this.owner.getContext()).load(R.drawable.rename).into(renameItemImage);

                        RelativeLayout moveItemsInHere = layout.findViewById(R.id.note_dir_dialog_move_items_in_here);
                        ImageView moveItemImage = layout.findViewById(R.id.note_dir_dialog_move_item_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.directory).into(moveItemImage);

                        RelativeLayout moveDir = layout.findViewById(R.id.note_dir_dialog_move_dir);
                        ImageView moveDirImage = layout.findViewById(R.id.note_dir_dialog_move_dir_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.directory).into(moveDirImage);

                        RelativeLayout moveAllItems = layout.findViewById(R.id.note_dir_dialog_move_all_items);
                        ImageView moveAllItemsImage = layout.findViewById(R.id.note_dir_dialog_move_all_items_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.directory).into(moveAllItemsImage);

                        RelativeLayout archiveAllItems = layout.findViewById(R.id.note_dir_dialog_archive_all_items);
                        ImageView archiveItemImage = layout.findViewById(R.id.note_dir_dialog_archive_item_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.archive).into(archiveItemImage);
                        TextView archiveItemText = layout.findViewById(R.id.note_dir_dialog_archive_item_text);

                        RelativeLayout removeAllItems = layout.findViewById(R.id.note_dir_dialog_remove_all_items_in_this_dir);
                        ImageView removeItemImage = layout.findViewById(R.id.note_dir_dialog_remove_item_remove_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.trash_medium).into(removeItemImage);

                        Button cancelButton = layout.findViewById(R.id.note_dir_dialog_remove_item_cancel);
                        TextView header = layout.findViewById(R.id.note_dir_dialog_remove_item_header);

                        AlertDialog.Builder d = new AlertDialog.Builder(this.owner.getContext());
                        d.setView(layout);
                        d.setTitle(null);
                        // The dialog is not cancelable, so back presses and taps outside it do not
                        // dismiss it; the cancel button is the visible way out.
                        d.setCancelable(false);
                        dialog = d.create();

                        // The header shows the directory name after AppUtils.stripPrefix has
                        // removed its prefix.
                        header.setText(AppUtils.getInstance().stripPrefix(NoteDirectoryTreeElement.getDirectory(this.element)));

                        // In archive mode only the archive and remove rows stay visible, and the
                        // archive row is relabelled to restore all items. Outside archive mode
                        // every row is shown with the archive label.
                        if (this.owner.fragment.archiveMode) {

                            renameItem.setVisibility(View.GONE);
                            moveDir.setVisibility(View.GONE);
                            moveItemsInHere.setVisibility(View.GONE);
                            moveAllItems.setVisibility(View.GONE);
                            Glide.with(this.owner.getContext()).load(R.drawable.archive).into(archiveItemImage);
                            archiveItemText.setText(R.string.note_dir_dialog_restore_all_items);
                        } else {
                            renameItem.setVisibility(View.VISIBLE);
                            moveDir.setVisibility(View.VISIBLE);
                            moveItemsInHere.setVisibility(View.VISIBLE);
                            moveAllItems.setVisibility(View.VISIBLE);
                            Glide.with(this.owner.getContext()).load(R.drawable.archive).into(archiveItemImage);
                            archiveItemText.setText(R.string.note_dir_dialog_archive_all_items);
                        }

                        // Each row gets its own DirectoryActionListener code, 0 for rename through
                        // 5 for remove all, in the order the rows are wired here. Every listener
                        // receives the same dialog instance.
                        renameItem.setOnClickListener(new DirectoryActionListener(this.owner, this.element, dialog, 0));
                        moveItemsInHere.setOnClickListener(new DirectoryActionListener(this.owner, this.element, dialog, 1));
                        moveDir.setOnClickListener(new DirectoryActionListener(this.owner, this.element, dialog, 2));
                        moveAllItems.setOnClickListener(new DirectoryActionListener(this.owner, this.element, dialog, 3));
                        archiveAllItems.setOnClickListener(new DirectoryActionListener(this.owner, this.element, dialog, 4));
                        removeAllItems.setOnClickListener(new DirectoryActionListener(this.owner, this.element, dialog, 5));
                        cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 18));
                        dialog.show();
                    }
                    catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        return;
                    }

                try {
                    // Sizing is applied after show(): 355dp converted to pixels for the width,
                    // with the height wrapping its content. A failure here only leaves the dialog
                    // at its default size.
                    int width  = AppUtils.getInstance().dpToPx(355);
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setLayout(width, height);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Only stores the adapter (whose fragment holds the selection state), the tree element and the
     * mode; nothing is computed until a click.
     */
    public NoteDirectoryClickListener(NoteListAdapter owner, NoteDirectoryTreeElement element, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.element = element;
    }
}
