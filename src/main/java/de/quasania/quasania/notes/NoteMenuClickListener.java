/*
 * Carries out one note action from a note's action dialog, selected by mode: 0 moves the note to
 * another directory, 1 archives or restores it, and any other mode asks to confirm removal. Moving
 * and archiving are gated by SyncManager checks; when a check fails, a learn-more dialog using
 * SupportUsClickListener appears instead. The removal question depends on the fragment's listMode,
 * and the confirmation is handed to NoteDialogConfirmListener.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;

import java.util.HashSet;

import app.log.AppResourceHolder;
import app.sync.SyncManager;
import androidx.appcompat.app.AlertDialog;

/**
 * Listener that implements all the actions available for one note.
 */
public final class NoteMenuClickListener implements View.OnClickListener {

	public final NoteListAdapter 										owner;
	public final AlertDialog											dialog;
	public final Note 													note;
	public final int 													mode;

	@Override
	public final void onClick(final View v) {
		boolean fts = false;
		switch (this.mode) {
			case 0:
				try {
					fts = SyncManager.getInstance().isFtsVisible();
				} catch(final Exception e) {
					AppResourceHolder.getInstance().logException(e);
					break;
				}
				final NoteListFragment fragment = this.owner.fragment;
				try {
					// Without isFtsVisible() the move is still allowed once directoryPath is
					// non-empty; only at the top level (size 0) does the learn-more dialog appear.
					if(!fts && fragment.directoryPath.size() <= 0) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
						builder.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
						builder.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
						builder.setPositiveButton(R.string.learn_more, new SupportUsClickListener(this.owner, 1));
						builder.setNeutralButton(R.string.cancel_button, null);
						builder.setCancelable(true);
						builder.show();
						return;
					}
					// The note identifier is stored in the fragment before the chooser starts with
					// request code 527, preset to the note's current directory.
					fragment.pendingDirToMove = this.note.getIdentifier();
					final Intent intent = new Intent(this.owner.getContext(), ChooseOrCreateDirectoryActivity.class);
					intent.putExtra("presetDir", this.note.getDirectory());
					intent.putExtra("noteType", fragment.listMode);
					fragment.startActivityForResult(intent, 527);
					this.dialog.dismiss();
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
			case 1: final NoteListFragment fragment2 = this.owner.fragment;
				try {
					final HashSet<String> temp = new HashSet<String>();
					temp.add(this.note.getIdentifier());
					// Restoring an archived note is always allowed; archiving needs
					// hasFewUnseenNotes to return true for a set holding only this identifier.
					if(SyncManager.getInstance().hasFewUnseenNotes(temp, null) || this.note.isArchived()) {
						this.note.setArchived(!this.note.isArchived());
						// The version token is regenerated before saveNote so the stored note
						// carries it; then the list is reloaded, the status text updated and the
						// filter applied again.
						this.note.generateVersionToken();
						SyncManager.getInstance().saveNote(this.note, false, false);
						fragment2.reloadNotes(false);
						fragment2.updateStatusText();
						fragment2.applyFilter();
						// isArchived() is read after the toggle, so archiving shows the archived
						// message and restoring shows the restored one.
						Toast.makeText(fragment2.getActivity(),  this.note.isArchived() ?
								 String.format(fragment2.getActivity().getString(R.string.archived_archived_message), this.note.getName()) :
								 String.format(fragment2.getActivity().getString(R.string.archived_restored_message), this.note.getName()), Toast.LENGTH_SHORT).show();
						this.dialog.dismiss();
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
						builder.setTitle(R.string.notes_archive_special_dialog_title);
						builder.setMessage(R.string.notes_archive_special_dialog_text);
						builder.setPositiveButton(R.string.learn_more, new SupportUsClickListener(this.owner, 0));
						builder.setNeutralButton(R.string.cancel_button, null);
						builder.setCancelable(false);
						builder.show();
					}
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
			default: final NoteListFragment fragment5 = this.owner.fragment;
				try {
					int resource;
					// listMode picks the question text: 1, 3, 4, 5, 6 and 7 have their own
					// strings, and any other value, including 2, uses the size note text.
					switch(fragment5.listMode) {
						case 1:
							resource = R.string.notes_remove_question_text_note_delete;
							break;

						case 3:
							resource = R.string.notes_remove_question_purchase_list_delete;
							break;

						case 4:
							resource = R.string.my_sewing_supplies_remove_question_fabrics_delete;
							break;

						case 5:
							resource = R.string.my_sewing_supplies_remove_question_haberdashery_delete;
							break;
						case 6:
							resource = R.string.my_sewing_supplies_remove_question_sewing_pattern_delete;
							break;
						case 7:
							resource = R.string.my_sewing_supplies_remove_question_file_delete;
							break;
						default: resource = R.string.notes_remove_question_size_note_delete;
					}

					final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
					builder.setTitle(R.string.notes_remove_question_title);
					builder.setMessage(String.format(fragment5.getString(resource), this.note.getName()));
					builder.setCancelable(false);
					builder.setNeutralButton(R.string.no_button, null);
					// The note and the action dialog go to NoteDialogConfirmListener with mode 2;
					// this branch does not dismiss the dialog itself.
					builder.setPositiveButton(R.string.yes_button, new NoteDialogConfirmListener(this.owner, this.note, this.dialog, 2));
					builder.show();
				} catch(Exception e) {
					// Unlike the other branches, a failure here also shows a short error toast.
					Toast.makeText(this.owner.getContext(), R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
		}
	}

	/**
	 * Creates new action listener instance.
	 * @param owner 		list adapter
	 * @param note 			note or list that action is triggered on
	 * @param dialog 		action dialog that can be dismissed if action was executed
	 * @param mode 			stands for the action
	 */
	public NoteMenuClickListener(final NoteListAdapter owner,  final Note note, final AlertDialog dialog, final int mode) {
		this.mode = mode;
		this.owner = owner;
		this.note = note;
		this.dialog = dialog;
	}
}
