/*
 * Confirms a pending move that the list fragment set up earlier. In mode 0 the stored notes go
 * into the group named entryName. Any other mode renames the stored note groups to entryName. Each
 * path then rebuilds the list and clears the pending fields, on success and on failure alike.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.widget.Toast;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import de.quasania.quasania.R;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	public final NoteListFragment fragment;
	public final String entryName;
	public final int mode;

	public DeleteConfirmListener(NoteListFragment fragment, String entryName, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.entryName = entryName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				try {
					// The false flag goes to SyncManager unchanged. The fragment must have filled
					// pendingMoveItems and pendingMoveSource before this dialog is shown.
					SyncManager.getInstance().moveNotesToGroup(fragment.pendingMoveItems, entryName, false);

					// Reload items and re-apply filter
					fragment.reloadNotes(false);
					// The filter runs after the reload, so it works on the freshly loaded notes
					// rather than the old list.
					fragment.applyFilter();

					// Update status text
					fragment.updateStatusText();

					// Show success toast message
					Toast.makeText(fragment.getContext(), String.format(fragment.getString(R.string.my_sewing_supplies_directory_removing_empty_directory_toast), AppUtils.getInstance().stripPrefix(fragment.pendingMoveSource)), Toast.LENGTH_LONG).show();

					// Cleared only after the toast, because the toast message is built from
					// pendingMoveSource.
					fragment.pendingMoveItems = null;
					fragment.pendingMoveSource = null;
				} catch (Exception e) {
					Toast.makeText(this.fragment.getContext(), R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
					// Handle exception
					AppResourceHolder.getInstance().logException(e);

					// Reset vars
					fragment.pendingMoveItems = null;
					// The pending fields are cleared on failure too, so a later confirmation
					// cannot act on a selection whose move already failed.
					fragment.pendingMoveSource = null;
				}
				break;
			default:
				// pendingMoveDirs and pendingMoveDirSource must already be set by the fragment.
				// entryName becomes the new group name.
				try {
					// Move to target directory
					SyncManager.getInstance().renameNoteGroup(fragment.pendingMoveDirs, fragment.pendingMoveDirSource, entryName);

					// Reload items and re-apply filter
					fragment.reloadNotes(false);
					fragment.applyFilter();

					// Update status text
					fragment.updateStatusText();

					// Reset vars
					fragment.pendingMoveDirs = null;
					// Both fields are reset once the rename has succeeded.
					fragment.pendingMoveDirSource = null;
				} catch (Exception e) {
					Toast.makeText(this.fragment.getContext(), R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
					// Handle exception
					AppResourceHolder.getInstance().logException(e);

					// Reset vars
					fragment.pendingMoveDirs = null;
					fragment.pendingMoveDirSource = null;
				}
				break;
		}
	}

}
