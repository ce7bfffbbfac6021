/*
 * Handles one of three button actions chosen by the mode code: 0 opens a dialog to copy a note, 1
 * opens a dialog to rename it, and any other mode passes two entered texts to setBookText and
 * closes their dialog. The fields are typed Object or View and are cast per mode. Modes 0 and 1
 * therefore need a NoteListAdapter, a Note and a RelativeLayout. Other modes need a
 * PatternDialogTouchListener and two FontedAutoCompleteTextView inputs.
 */
package de.quasania.quasania.notes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedAutoCompleteTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import androidx.appcompat.app.AlertDialog;

/**
 * Listener for copying and renaming a note and for applying two entered values.
 */
public final class NoteItemActionListener implements View.OnClickListener {

	public final Object 						 										holder;
	public final Object 							 									target;
	public final View 									 							anchorView;
	/**
	 * Dialog handed to the copy and rename button listeners, or dismissed directly once the two
	 * values are applied.
	 */
	public final AlertDialog										dialog;
	public final int 																mode;

	@Override
	public final void onClick(View v) {
		switch (this.mode) {
			/**
			 * copy note
			 */
			case 0:
				final NoteListAdapter adapter = (NoteListAdapter)this.holder;
				final NoteListFragment fragment = adapter.fragment;
				final Note copySource = (Note)this.target;
				final RelativeLayout dialogLayout = (RelativeLayout)this.anchorView;
				final AlertDialog dialog = this.dialog;
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
					builder.setTitle(R.string.note_list_copy_item_title);
					builder.setMessage(R.string.note_list_copy_item_text);
					builder.setCancelable(false);

					// The suggested copy name is built from the suggestion text and the original
					// name; if it is longer than the 50-character input limit, the plain original
					// name is used.
					String preset = String.format(fragment.getString(R.string.note_list_copy_item_name_suggestion), copySource.getName());
					if(preset.length() > 50) {
						preset = copySource.getName();
					}

					final NoMultipleWhitespacesNoIllegalEditText nameInput = new NoMultipleWhitespacesNoIllegalEditText(fragment.getActivity());
					// The suggestion is only a hint, so the field starts empty; the same preset is
					// also handed to the copy button's listener.
					nameInput.setHint(preset);
					nameInput.setMaxLength(50);
					final ViewGroup dialogLayout2 = AppUtils.getInstance().createPaddedLayout(fragment.getActivity());
					dialogLayout2.addView(nameInput);
					builder.setView(dialogLayout2);
					builder.setPositiveButton(R.string.copy_button, new com.facebook.login.c_2(adapter, nameInput, preset, dialogLayout, copySource, dialog, 1));
					builder.setNeutralButton(R.string.cancel_button, new DialogCancelListener (dialog, 1));
					builder.show();
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;

			/**
			 * rename note
			 */
			case 1:
				final NoteListAdapter adapter2 = (NoteListAdapter)this.holder;
				final NoteListFragment fragment2 = adapter2.fragment;
				final Note renameSource = (Note)this.target;
				final RelativeLayout dialogLayout3 = (RelativeLayout)this.anchorView;
				final AlertDialog dialog3 = this.dialog;
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(adapter2.getContext());
					builder.setTitle(R.string.my_sewing_supplies_rename_item_title);
					builder.setMessage(R.string.my_sewing_supplies_rename_item_text);
					builder.setCancelable(false);

					final NoMultipleWhitespacesNoIllegalEditText nameInput = new NoMultipleWhitespacesNoIllegalEditText(fragment2.getActivity());
					// Unlike the copy dialog, the rename field accepts emojis and starts filled
					// with the current name, capped at 50 characters.
					nameInput.setAllowEmojis(true);
					nameInput.setHint(renameSource.getName());
					nameInput.setText(renameSource.getName());
					nameInput.setMaxLength(50);
					final ViewGroup dialogLayout4 = AppUtils.getInstance().createPaddedLayout(fragment2.getActivity());
					dialogLayout4.addView(nameInput);
					builder.setView(dialogLayout4);
					builder.setPositiveButton(R.string.apply_button, new RenameClickListener (adapter2, nameInput, renameSource, dialogLayout3, dialog3, 1));
					builder.setNeutralButton(R.string.cancel_button, new DialogCancelListener (dialog3, 0));
					builder.show();
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;

			/* pass the two entered values on and close the dialog */
			default:
				final PatternDialogTouchListener listener = (PatternDialogTouchListener)this.holder;
				final EditText firstInput = (FontedAutoCompleteTextView)this.target;
				final EditText secondInput = (FontedAutoCompleteTextView)this.anchorView;
				final AlertDialog inputDialog = this.dialog;
				try {
					// Both texts are read at click time and handed to the listener's owner; the
					// dialog is dismissed only if that call does not throw.
					listener.owner.setBookText(firstInput.getText().toString(), secondInput.getText().toString());
					inputDialog.dismiss();
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
		}
	}

	/**
	 * Creates new action listener instance.
	 * @param source 		object the action works on
	 * @param view 			second object the action works on
	 * @param dialogLayout 	view used by the action
	 * @param dialog 		action dialog
	 * @param mode 			stands for the action
	 */
	public NoteItemActionListener(final Object source,  final Object view, final View dialogLayout, final AlertDialog dialog, final int mode) {
		this.mode = mode;
		this.holder = source;
		this.target = view;
		this.anchorView = dialogLayout;
		this.dialog = dialog;
	}
}
