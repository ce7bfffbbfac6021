/*
 * Handles taps on a note row in the note list. Mode 0 shows the note's main photo in the
 * fragment's preview pane when that photo is cached, or hides the pane otherwise. Every other mode
 * opens a context menu dialog for the note. The menu hands copy and rename to
 * NoteItemActionListener, and move, archive and remove to NoteMenuClickListener, each with the
 * dialog and an action code, so the work itself happens in those listeners.
 */
package de.quasania.quasania.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.dialog.DialogDismissClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import androidx.appcompat.app.AlertDialog;

public final class NoteItemClickListener implements View.OnClickListener {
    public final int mode;
    public final NoteListAdapter owner;
    public final Note note;
    @Override
    public final void onClick(View v) {

        // Arrow cases never fall through: mode 0 handles the preview and every other value opens
        // the menu.
        switch (this.mode) {
            case 0 -> {
                // A preview appears only when the note has a main photo and SyncManager reports it
                // as cached.
                if (this.note.getMainPhoto() != null && SyncManager.getInstance().isPhotoCached(this.note.getMainPhoto())) {

                    if(this.owner.fragment.imagePreviewContainer.getVisibility() != View.VISIBLE){
                        this.owner.fragment.imagePreviewContainer.setVisibility(View.VISIBLE);
                    }

                    AppUtils.getInstance().loadImage(this.owner.fragment.getActivity(), this.owner.fragment.imagePreviewImage, this.note.getMainPhoto(), false, true, true, false, null, null, null, null);

                    // The close hint is a one-time toast: the per-user preference is set right
                    // after the toast is shown, so later previews skip it.
                    if(!SyncManager.getInstance().getBooleanPref("listImagePreviewCloseHintShown", false)){
                        Toast.makeText(this.owner.fragment.getActivity(), R.string.notes_list_close_preview_hint, Toast.LENGTH_LONG).show();
                        SyncManager.getInstance().putPrefForUser(true, "listImagePreviewCloseHintShown");
                    }
                }
                else if(this.owner.fragment.imagePreviewImage.getVisibility() != View.GONE){
                    this.owner.fragment.imagePreviewContainer.setVisibility(View.GONE);
                }
            }

            default -> {

                    // Declared outside the try so the sizing step can reach it. The return in the
                    // catch keeps it definitely assigned there.
                    AlertDialog dialog;
                    try {

                        LayoutInflater inflater = this.owner.fragment.getLayoutInflater();

                        View layout = inflater.inflate(R.layout.dialog_note_context_menu, null);

                        RelativeLayout copyItem = layout.findViewById(R.id.note_dialog_copy_item);
                        ImageView copyItemImage = layout.findViewById(R.id.note_dialog_copy_item_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.copy).into(copyItemImage);

                        RelativeLayout renameItem = layout.findViewById(R.id.note_dialog_rename_item);
                        ImageView renameItemImage = layout.findViewById(R.id.note_dialog_rename_item_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.rename).into(renameItemImage);

                        RelativeLayout moveItem = layout.findViewById(R.id.note_dialog_move_item);
                        ImageView moveItemImage = layout.findViewById(R.id.note_dialog_move_item_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.directory).into(moveItemImage);

                        RelativeLayout archiveItem = layout.findViewById(R.id.note_dialog_archive_item);
                        ImageView archiveItemImage = layout.findViewById(R.id.note_dialog_archive_item_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.archive).into(archiveItemImage);
                        TextView archiveItemText = layout.findViewById(R.id.note_dialog_archive_item_text);

                        RelativeLayout removeItem = layout.findViewById(R.id.note_dialog_remove_item_remove);
                        ImageView removeItemImage = layout.findViewById(R.id.note_dialog_remove_item_remove_image);
                        Glide.with(this.owner.getContext()).load(R.drawable.trash_medium).into(removeItemImage);

                        Button cancelButton = layout.findViewById(R.id.note_dialog_remove_item_cancel);
                        TextView header = layout.findViewById(R.id.note_dialog_remove_item_header);

                        AlertDialog.Builder d = new AlertDialog.Builder(this.owner.getContext());
                        d.setView(layout);
                        d.setTitle(null);
                        // The dialog is not cancelable, so only the cancel button or a menu row
                        // offers a way out.
                        d.setCancelable(false);
                        dialog = d.create();

                        header.setText(this.note.getName());

                        // Archived notes offer only archive (relabelled as restore) and remove;
                        // copy, rename and move are hidden.
                        if (this.note.isArchived()) {

                            copyItem.setVisibility(View.GONE);
                            renameItem.setVisibility(View.GONE);
                            moveItem.setVisibility(View.GONE);
                            Glide.with(this.owner.getContext()).load(R.drawable.archive).into(archiveItemImage);
                            archiveItemText.setText(R.string.note_dialog_restore_item);
                        } else {
                            copyItem.setVisibility(View.VISIBLE);
                            renameItem.setVisibility(View.VISIBLE);
                            // Move is offered only in list modes 4, 5, 6 and 7; in any other
                            // listMode the row stays hidden.
                            if (this.owner.fragment.listMode == 4 || this.owner.fragment.listMode == 6 || this.owner.fragment.listMode == 5 || this.owner.fragment.listMode == 7) {
                                moveItem.setVisibility(View.VISIBLE);
                            } else {
                                moveItem.setVisibility(View.GONE);
                            }
                            Glide.with(this.owner.getContext()).load(R.drawable.archive).into(archiveItemImage);
                            archiveItemText.setText(R.string.note_dialog_archive_item);
                        }

                        // Copy and rename go to NoteItemActionListener with codes 0 and 1, and
                        // both also receive the copy row view. Move, archive and remove go to
                        // NoteMenuClickListener with codes 0, 1 and 2.
                        copyItem.setOnClickListener(new NoteItemActionListener(this.owner, this.note, copyItem, dialog, 0));
                        renameItem.setOnClickListener(new NoteItemActionListener(this.owner, this.note, copyItem, dialog, 1));
                        moveItem.setOnClickListener(new NoteMenuClickListener(this.owner, this.note, dialog, 0));
                        archiveItem.setOnClickListener(new NoteMenuClickListener(this.owner, this.note, dialog, 1));
                        removeItem.setOnClickListener(new NoteMenuClickListener(this.owner, this.note, dialog, 2));
                        cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 19));
                        dialog.show();

                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        return;
                    }

                try {
                    // The dialog is 300dp wide, narrower than the 355dp directory menu. The size
                    // is set after show(), and a failure is ignored.
                    int width  = AppUtils.getInstance().dpToPx(300);
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setLayout(width, height);
                } catch (Exception ignore) {
                }
            }
        }
    }

    public NoteItemClickListener(NoteListAdapter owner, Note note, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.note = note;
    }
}
