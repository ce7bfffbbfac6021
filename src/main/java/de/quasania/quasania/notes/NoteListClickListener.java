/*
 * Dispatches clicks on the note list screen by mode: closing the image preview, starting a new
 * entry, leaving the screen, returning the selection, switching between list and archive, showing
 * or hiding search, and creating a directory. Every branch reads or changes state on the one
 * NoteListFragment it was built with, such as archiveMode, listMode, directoryPath and the
 * selection collections. Adding entries and creating directories are refused while archiveMode is
 * set. Directory creation is further gated on SyncManager's isFtsVisible check; when that check
 * fails, an explanatory dialog is shown instead.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.dialog.DialogActionListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import com.bumptech.glide.Glide;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.util.ArrayList;
import androidx.appcompat.app.AlertDialog;

/** Click handlers for the note list action bar and main buttons. */
public final class NoteListClickListener implements View.OnClickListener {
    /**
     * Values 0 to 5 pick the numbered branches; every other value, including negatives, opens the
     * create-directory flow.
     */
    public final int mode;
    public final NoteListFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // 8 is View.GONE, so the preview is hidden and takes no layout space.
                this.fragment.imagePreviewContainer.setVisibility(8);
                return;
            case 1:
                // The archive check comes first, so no activity starts in archive mode, whatever
                // the list mode.
                if (this.fragment.archiveMode) {
                    Toast.makeText(this.fragment.getContext(), R.string.my_sewing_supplies_cannot_add_in_archive, Toast.LENGTH_LONG).show();
                } else if (this.fragment.listMode == 2) {
                    Intent intent = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent.putExtra("swipableNotesMode", 3);
                    this.fragment.startActivity(intent);
                } else if (this.fragment.listMode == 3) {
                    Intent intent2 = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent2.putExtra("swipableNotesMode", 2);
                    this.fragment.startActivity(intent2);
                } else if (this.fragment.listMode == 1) {
                    Intent intent3 = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent3.putExtra("swipableNotesMode", 1);
                    intent3.putExtra("noteWithPhotosMode", 1);
                    this.fragment.startActivity(intent3);
                } else if (this.fragment.listMode == 4) {
                    Intent intent4 = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent4.putExtra("swipableNotesMode", 1);
                    intent4.putExtra("noteWithPhotosMode", 4);
                    // initialDir is an empty string at the root and the single name for one level;
                    // otherwise the levels are passed to joinWithSeparator with "~@". For
                    // directoryPath ["Fabrics"] it is "Fabrics".
                    String str = "";
                    if (this.fragment.directoryPath.size() != 0) {
                        if (this.fragment.directoryPath.size() == 1) {
                            str = (String) this.fragment.directoryPath.getFirst();
                        } else {
                            str = AppUtils.getInstance().joinWithSeparator(this.fragment.directoryPath, "~@");
                        }
                    }
                    intent4.putExtra("initialDir", str);
                    this.fragment.startActivity(intent4);
                } else if (this.fragment.listMode == 5) {
                    Intent intent5 = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent5.putExtra("swipableNotesMode", 1);
                    intent5.putExtra("noteWithPhotosMode", 5);
                    String str2 = "";
                    if (this.fragment.directoryPath.size() != 0) {
                        if (this.fragment.directoryPath.size() == 1) {
                            str2 = (String) this.fragment.directoryPath.getFirst();
                        } else {
                            str2 = AppUtils.getInstance().joinWithSeparator(this.fragment.directoryPath, "~@");
                        }
                    }
                    intent5.putExtra("initialDir", str2);
                    this.fragment.startActivity(intent5);
                } else if (this.fragment.listMode == 6) {
                    Intent intent6 = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent6.putExtra("swipableNotesMode", 1);
                    intent6.putExtra("noteWithPhotosMode", 6);
                    String str3 = "";
                    if (this.fragment.directoryPath.size() != 0) {
                        if (this.fragment.directoryPath.size() == 1) {
                            str3 = (String) this.fragment.directoryPath.getFirst();
                        } else {
                            str3 = AppUtils.getInstance().joinWithSeparator(this.fragment.directoryPath, "~@");
                        }
                    }
                    intent6.putExtra("initialDir", str3);
                    this.fragment.startActivity(intent6);
                } else if (this.fragment.listMode == 7) {
                    Intent intent7 = new Intent(this.fragment.getActivity(), SwipableNotesActivity.class);
                    intent7.putExtra("swipableNotesMode", 1);
                    intent7.putExtra("noteWithPhotosMode", 7);
                    String str4 = "";
                    if (this.fragment.directoryPath.size() != 0) {
                        if (this.fragment.directoryPath.size() == 1) {
                            str4 = (String) this.fragment.directoryPath.getFirst();
                        } else {
                            str4 = AppUtils.getInstance().joinWithSeparator(this.fragment.directoryPath, "~@");
                        }
                    }
                    intent7.putExtra("initialDir", str4);
                    this.fragment.startActivity(intent7);
                }
                return;
            case 2:
                int noneValue = NoteListFragment.NONE_VALUE;
                // Closes the whole hosting activity, not just this fragment.
                this.fragment.getActivity().finish();
                return;
            case 3:
                // Nothing happens unless at least one note or one directory is selected; a null
                // collection counts as empty.
                if ((this.fragment.selectedNoteIds != null && this.fragment.selectedNoteIds.size() > 0) || (this.fragment.selectedDirCounts != null && this.fragment.selectedDirCounts.size() > 0)) {
                    String joinWithComma = null;
                    if (this.fragment.selectedNoteIds != null && this.fragment.selectedNoteIds.size() > 0) {
                        // Stays null when no notes are selected, so finishWithResult can receive
                        // null for either argument but never for both.
                        joinWithComma = AppUtils.getInstance().joinWithComma(this.fragment.selectedNoteIds);
                    }
                    if (this.fragment.selectedDirCounts == null || this.fragment.selectedDirCounts.size() <= 0) {
                        // With notes only, the directory argument is null.
                        this.fragment.finishWithResult(joinWithComma, null);
                    } else {
                        NoteListFragment noteListFragment = this.fragment;
                        // Only the keys of selectedDirCounts are returned, as a String array sized
                        // to the key set; the counts themselves are dropped.
                        noteListFragment.finishWithResult(joinWithComma, (String[]) noteListFragment.selectedDirCounts.keySet().toArray(new String[this.fragment.selectedDirCounts.keySet().size()]));
                    }
                }
                return;
            case 4:
                noneValue = NoteListFragment.NONE_VALUE;
                try {
                    // The icon and label show the target of the next tap: entering the archive
                    // shows the list icon and the back-to-list text, and leaving it shows the
                    // archive icon and text.
                    if (!this.fragment.archiveMode) {
                        Glide.with(this.fragment.getContext()).load(R.drawable.list).into(fragment.archiveIcon);
                        fragment.archiveIconWord.setText(R.string.back_to_list);
                    } else {
                        Glide.with(this.fragment.getContext()).load(R.drawable.archive).into(fragment.archiveIcon);
                        fragment.archiveIconWord.setText(R.string.archive);
                    }
                    NoteListFragment noteListFragment2 = this.fragment;
                    // The flag is flipped before updateHeaderText, reloadNotes and applyFilter
                    // run, so those calls run with the new value in place.
                    noteListFragment2.archiveMode = !noteListFragment2.archiveMode;
                    this.fragment.updateHeaderText();
                    this.fragment.reloadNotes(false);
                    this.fragment.applyFilter();
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            case 5:
                noneValue = NoteListFragment.NONE_VALUE;
                try {
                    // 0 is View.VISIBLE; a visible search area is hidden, and a hidden one is
                    // shown.
                    if (this.fragment.searchArea.getVisibility() == 0) {
                        this.fragment.searchArea.setVisibility(8);
                    } else {
                        this.fragment.searchArea.setVisibility(0);
                        // Focus is requested only for an empty search field, so reopening with a
                        // saved term does not move focus.
                        if (this.fragment.searchTermView.getText().toString().length() == 0) {
                            this.fragment.searchTermView.requestFocus();
                        }
                    }
                    // Filtering is reapplied on both open and close.
                    this.fragment.applyFilter();
                    return;
                } catch (Exception e2) {
                    AppResourceHolder.getInstance().logException(e2);
                    return;
                }
            default:
                noneValue = NoteListFragment.NONE_VALUE;
                // isFtsVisible gates the whole create flow; the archive check applies only once it
                // passes.
                if (SyncManager.getInstance().isFtsVisible()) {
                    if (this.fragment.archiveMode) {
                        Toast.makeText(this.fragment.getContext(), R.string.my_sewing_supplies_cannot_add_directory_in_archive, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An open search area is closed first by clicking the search icon, so its
                    // click handler runs as if the user had tapped it.
                    if (this.fragment.searchArea.getVisibility() == 0) {
                        this.fragment.searchIcon.performClick();
                    }
                    // Existing group names for the current list mode go to the confirm listener
                    // along with the entered text.
                    final ArrayList groupNames = SyncManager.getInstance().getGroupNames(this.fragment.listMode);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.fragment.getContext());
                    alertDialogBuilder.setTitle(R.string.my_sewing_supplies_create_directory_title);
                    alertDialogBuilder.setMessage(R.string.my_sewing_supplies_create_directory_text);
                    // Not cancelable, so only OK or Cancel closes the dialog; the edit text allows
                    // emojis.
                    alertDialogBuilder.setCancelable(false);
                    final NoMultipleWhitespacesNoIllegalEditText noMultipleWhitespacesNoIllegalEditText = new NoMultipleWhitespacesNoIllegalEditText(this.fragment.getContext());
                    noMultipleWhitespacesNoIllegalEditText.setAllowEmojis(true);
                    ViewGroup layout = AppUtils.getInstance().createPaddedLayout(this.fragment.getActivity());
                    layout.addView(noMultipleWhitespacesNoIllegalEditText);
                    alertDialogBuilder.setView(layout);
                    alertDialogBuilder.setPositiveButton(R.string.ok_button, new NoteDialogConfirmListener(this.fragment, noMultipleWhitespacesNoIllegalEditText, groupNames, 1));
                    alertDialogBuilder.setNeutralButton(R.string.cancel_button, new DialogActionListener(7));
                    alertDialogBuilder.show();
                    return;
                }
                // Reached when isFtsVisible is false. This dialog can be dismissed; its positive
                // button hands off to DialogOptionListener with option 2, and its cancel button
                // just closes it.
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this.fragment.getContext());
                alertDialogBuilder2.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
                alertDialogBuilder2.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
                alertDialogBuilder2.setPositiveButton(R.string.learn_more, new DialogOptionListener(this.fragment, 2));
                alertDialogBuilder2.setNeutralButton(R.string.cancel_button, null);
                alertDialogBuilder2.setCancelable(true);
                alertDialogBuilder2.show();
                return;
        }
    }

    public NoteListClickListener(NoteListFragment noteListFragment, int i) {
        this.mode = i;
        this.fragment = noteListFragment;
    }
}
