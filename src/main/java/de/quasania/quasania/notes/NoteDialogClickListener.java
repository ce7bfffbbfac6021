/*
 * Dialog button handler for the note editor fragment, whose mode decides between leaving the
 * editor, clicking its editImage view, or focusing its nameInput.
 */
package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.log.AppResourceHolder;

public final class NoteDialogClickListener implements DialogInterface.OnClickListener {

	public final PurchaseListNoteFragment editor;
	public final int 										   mode;

	@Override
	public final void onClick(DialogInterface d, int i) {
		final PurchaseListNoteFragment editor = this.editor;
		switch(this.mode) {
			// With a note identifier, the editor's activity is replaced by SwipableNotesActivity,
			// which gets the current intent extras plus noteId; without one the activity just
			// finishes.
			case 0: if(editor.noteIdentifier != null) {
						try {
							final Intent intent = new Intent(editor.getActivity(), de.quasania.quasania.notes.SwipableNotesActivity.class);
							if(editor.getActivity().getIntent() != null && editor.getActivity().getIntent().getExtras() != null) {
								intent.putExtras(editor.getActivity().getIntent().getExtras());
							}
							intent.putExtra("noteId", editor.noteIdentifier);
							editor.startActivity(intent);
							editor.getActivity().finish();
						} catch(final Exception ex) {
							if(editor.noteIdentifier != null) {
								final Intent intent = new Intent();
								intent.putExtra("identifier", editor.noteIdentifier);
								editor.getActivity().setResult(Activity.RESULT_OK, intent);
							}
							editor.getActivity().finish();
						}
					} else {
						editor.getActivity().finish();
					}
		     		 break;
			case 1:
					try {
						editor.editImage.performClick();
					} catch(final Exception e) {
					    AppResourceHolder.getInstance().logException(e);
				    	editor.getActivity().finish();
					}
		     		 break;
		    // Any mode other than 0 or 1 puts the focus back on the name input.
		    default: editor.nameInput.requestFocus();
		     		 break;
		}
	}

	/**
	 * Creates new root instance.
	 * @param editor 		note editor fragment
	 */
	public NoteDialogClickListener(final PurchaseListNoteFragment editor, final int mode) {
		this.mode = mode;
		this.editor = editor;
	}
}
