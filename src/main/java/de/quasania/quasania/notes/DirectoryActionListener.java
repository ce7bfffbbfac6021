/*
 * Handles a click on one entry of a directory's action dialog, picking the action from the code
 * given to the constructor: 0 renames, 1 imports notes, 2 and 3 collect the directory's notes for
 * moving, 4 archives or restores, and any other value removes. Cases 0 to 2 first call
 * SyncManager.isFtsVisible(). When it is false they show a dialog with a learn-more button
 * (SupportUsClickListener) instead of the action. Import and move store their input in pending
 * fields of the adapter's NoteListFragment before calling startActivityForResult on a chooser
 * activity, so the values are set when the result arrives. Exceptions are logged through
 * AppResourceHolder and leave the action dialog open.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.util.ArrayList;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import androidx.appcompat.app.AlertDialog;

/**
 * Listener that implements the actions available for one note directory.
 */
public final class DirectoryActionListener implements View.OnClickListener {

	/**
	 * Action code read by the switch in onClick; values other than 0 to 4 fall to the removal
	 * branch.
	 */
	public final int 														action;
	/**
	 * Adapter that gives the context and, through its fragment field, the NoteListFragment whose
	 * pending fields and startActivityForResult the actions use.
	 */
	public final NoteListAdapter 			 							owner;
	/**
	 * Directory the action applies to; NoteDirectoryTreeElement.getDirectory may return null for
	 * it, which cases 2 and 3 treat as nothing to do and case 1 turns into an empty string.
	 */
	public final NoteListFragment.NoteDirectoryTreeElement 				element;
	/**
	 * Action dialog that led to this listener; import and move dismiss it after starting the
	 * chooser, while rename, archive and remove pass it on to the next listener.
	 */
	public final AlertDialog													dialog;

	@Override
	public final void onClick(View v) {
		switch(this.action) {
			/**
			 * rename directory
			 */
			case 0:
				// The action dialog is handed to both rename buttons rather than dismissed here,
				// so it stays open while the new name is entered.
				final AlertDialog dialog = this.dialog;
				NoteListFragment fragment = this.owner.fragment;
				try {
					// When isFtsVisible() is false, rename is not offered and a learn-more dialog
					// with code 3 appears instead.
					if (!SyncManager.getInstance().isFtsVisible()) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
						builder.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
						builder.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
						builder.setPositiveButton(R.string.learn_more, new SupportUsClickListener(this.owner, 3));
						builder.setNeutralButton(R.string.cancel_button, null);
						builder.setCancelable(true);
						builder.show();
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
						builder.setTitle(R.string.my_sewing_supplies_rename_directory_title);
						builder.setMessage(R.string.my_sewing_supplies_rename_directory_text);
						// Not cancelable, so only OK or Cancel close the rename dialog.
						builder.setCancelable(false);
						// The field is filled with the directory string after
						// AppUtils.stripPrefix, and the same stripped value goes to
						// RenameClickListener as the original name.
						final String origName = AppUtils.getInstance().stripPrefix(de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element));
						final NoMultipleWhitespacesNoIllegalEditText nameInput = new NoMultipleWhitespacesNoIllegalEditText(fragment.getActivity());
						nameInput.setAllowEmojis(true);
						nameInput.setText(origName);
						nameInput.setHint(origName);
						final ViewGroup dialogLayout = AppUtils.getInstance().createPaddedLayout(fragment.getActivity());
						dialogLayout.addView(nameInput);
						builder.setView(dialogLayout);
						builder.setPositiveButton(R.string.ok_button, new RenameClickListener (this.owner, nameInput, origName, this.element, dialog, 0));
						builder.setNeutralButton(R.string.cancel_button, new DialogCancelListener (dialog, 2));
						builder.show();
					}
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;

			/**
			 * import notes into directory
			 */
			case 1:
				fragment = this.owner.fragment;
				try {
					if (!SyncManager.getInstance().isFtsVisible()) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
						builder.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
						builder.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
						builder.setPositiveButton(R.string.learn_more, new SupportUsClickListener(this.owner, 4));
						builder.setNeutralButton(R.string.cancel_button, null);
						builder.setCancelable(true);
						builder.show();
					} else {
						// A long toast (duration 1 equals Toast.LENGTH_LONG) names the target
						// directory before the chooser opens.
						Toast.makeText(this.owner.getContext(), String.format(fragment.getString(R.string.my_sewing_supplies_move_notes_to_this_dir_toast), AppUtils.getInstance().stripPrefix(de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element))), 1).show();
						// A null directory is stored as an empty string, so the contains and split
						// calls below never see null.
						fragment.pendingImportTarget = (de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element) == null ? "" : de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element));
						final Intent intent = new Intent(this.owner.getContext(), ChooseNoteActivity.class);
						intent.putExtra("chooserMode", 2);
						intent.putExtra("chooseForDirName", AppUtils.getInstance().stripPrefix(fragment.pendingImportTarget));
						intent.putExtra("choose", fragment.listMode);
						try {
							final ArrayList<String> itemsNotSelectableList = new ArrayList<String>();
							// Without the "~@" separator the target alone is blocked; with it,
							// every prefix of the path is blocked, e.g. "A~@B~@C" gives "A",
							// "A~@B" and "A~@B~@C".
							final boolean isSingleDir = !fragment.pendingImportTarget.contains("~@");
							if(isSingleDir) {
								itemsNotSelectableList.add(fragment.pendingImportTarget);
							} else {
								// String.split drops trailing empty parts, so "A~@" yields only
								// ["A"] and blocks just "A".
								final String[] dirs = fragment.pendingImportTarget.split("~@");
								String path = "";
								if(dirs.length > 0) {
									path = dirs[0];
									itemsNotSelectableList.add(path);
									if(dirs.length > 1) {
										for(int count = 1; count < dirs.length; count++) {
											path += "~@";
											path += dirs[count];
											itemsNotSelectableList.add(path);
										}
									}
								}
							}
							// The extra is added only when the list has entries; if building it
							// fails, the error is logged and the chooser still starts without it.
							if(itemsNotSelectableList.size() > 0) {
								intent.putExtra("dirsNotSelectable", itemsNotSelectableList.toArray(new String[itemsNotSelectableList.size()]));
							}
						} catch(Exception e) {
							 AppResourceHolder.getInstance().logException(e);
						}

						// The activity result comes back with request code 530;
						// pendingImportTarget is set above, before the chooser starts.
						fragment.startActivityForResult(intent, 530);
						this.dialog.dismiss();
					}
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;

			/**
			 * move items from this directory to another one
			 */
			case 2:
				fragment = this.owner.fragment;
				try {
					if (!SyncManager.getInstance().isFtsVisible()) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
						builder.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
						builder.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
						builder.setPositiveButton(R.string.learn_more, new SupportUsClickListener(this.owner, 2));
						builder.setNeutralButton(R.string.cancel_button, null);
						builder.setCancelable(true);
						builder.show();
					} else if (de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element) != null) {
						Toast.makeText(this.owner.getContext(), R.string.my_sewing_supplies_move_all_toast, 1).show();
						// A new list replaces any earlier pending move and gets the identifier of
						// each note in this directory and its subdirectories; a null note list
						// leaves it empty.
						fragment.pendingMoveDirs = new ArrayList<String>();
						fragment.pendingMoveDirSource = de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element);
						if (this.element.notesInThisDirectoryAndItsSubdirectories != null) {
							for (final de.quasania.quasania.notes.Note note : this.element.notesInThisDirectoryAndItsSubdirectories) {
								fragment.pendingMoveDirs.add(note.getIdentifier());
							}
						}
						final Intent intent = new Intent(this.owner.getContext(), ChooseOrCreateDirectoryActivity.class);
						intent.putExtra("noteType", fragment.listMode);
						// The source directory goes to the chooser as dirsToBlock; case 3 passes
						// no blocked directories.
						intent.putExtra("dirsToBlock", new String[]{fragment.pendingMoveDirSource});
						fragment.startActivityForResult(intent, 528);
						this.dialog.dismiss();
					}
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
			/**
			 * move items from this directory to another one
			 */
			case 3:
				fragment = this.owner.fragment;
				try {
					// Same flow as case 2 but without the isFtsVisible check, filling
					// pendingMoveItems and pendingMoveSource and using request code 529.
					if (de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element) != null) {
						Toast.makeText(this.owner.getContext(), R.string.my_sewing_supplies_move_all_toast, 1).show();
						fragment.pendingMoveItems = new ArrayList<String>();
						fragment.pendingMoveSource = de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element);
						if (this.element.notesInThisDirectoryAndItsSubdirectories != null) {
							for (final de.quasania.quasania.notes.Note note : this.element.notesInThisDirectoryAndItsSubdirectories) {
								fragment.pendingMoveItems.add(note.getIdentifier());
							}
						}
						final Intent intent = new Intent(this.owner.getContext(), ChooseOrCreateDirectoryActivity.class);
						intent.putExtra("noteType", fragment.listMode);
						fragment.startActivityForResult(intent, 529);
						this.dialog.dismiss();
					}
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
			/**
			 * archive or restore items in this directory and its subdirectories
			 */
			case 4:
				fragment = this.owner.fragment;
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
					// fragment.archiveMode picks between the archive and restore texts; confirming
					// hands over to NoteDirectoryActionClickListener with mode 0.
					builder.setTitle(!fragment.archiveMode ? R.string.my_sewing_supplies_archive_all_dir_items_title : R.string.my_sewing_supplies_restore_all_dir_items_title);
					builder.setMessage(String.format(fragment.getString(!fragment.archiveMode ? R.string.my_sewing_supplies_archive_all_dir_items_text : R.string.my_sewing_supplies_restore_all_dir_items_text), AppUtils.getInstance().stripPrefix(de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element))));
					builder.setCancelable(false);
					builder.setNeutralButton(R.string.no_button, null);
					builder.setPositiveButton(R.string.yes_button, new NoteDirectoryActionClickListener(this.owner, this.element, this.dialog, 0));
					builder.show();
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
			/**
			 * remove items in this directory and its subdirectories
			 */
			default:
				// Reached by any action code other than 0 to 4; confirming hands the element and
				// the action dialog to NoteDirectoryActionClickListener with mode 1.
				final NoteListAdapter adapter = this.owner;
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
					builder.setTitle(R.string.my_sewing_supplies_remove_all_dir_items_title);
					builder.setMessage(String.format(adapter.fragment.getString(R.string.my_sewing_supplies_remove_all_dir_items_text), AppUtils.getInstance().stripPrefix(de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement.getDirectory(this.element))));
					builder.setCancelable(false);
					builder.setNeutralButton(R.string.no_button, null);
					builder.setPositiveButton(R.string.yes_button, new NoteDirectoryActionClickListener(adapter, this.element, this.dialog, 1));
					builder.show();
				} catch(Exception e) {
					 AppResourceHolder.getInstance().logException(e);
				}
				break;
		}
	}

	/**
	 * Creates new action listener instance.
	 * @param source 		list adapter
	 * @param element 		directory that action is triggered on
	 * @param dialog 		action dialog that can be dismissed if action was executed
	 * @param action 		stands for the action
	 */
	public DirectoryActionListener(final NoteListAdapter source,  final de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement element, final AlertDialog dialog, final int action) {
		this.action = action;
		this.owner = source;
		this.element = element;
		this.dialog = dialog;
	}
}
