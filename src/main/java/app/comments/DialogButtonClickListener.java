/*
 * Click handler shared by three dialogs, where kind chooses how the untyped fields are cast back.
 * Kind 1 saves market-finder filter preferences through SyncManager, reapplies the filter and
 * closes the dialog. Kind 0 validates an edited comment and starts UpdateCommentTask. Any other
 * kind toggles a project section's archive mark: turning it on can be refused by a rule check and
 * clears a delete mark. Each constructor call must put objects in the positions its branch casts,
 * or the click throws ClassCastException.
 */
package app.comments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.projects.CleanUpProjectActivity;
import de.quasania.quasania.projects.CleanUpProjectSectionContainer;
import de.quasania.quasania.views.LightFontTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;

import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogButtonClickListener implements View.OnClickListener {
    /**
     * 1 selects market filters, 0 comment editing, and every other value archive toggling.
     */
    public final int kind;
    /**
     * Typed as KeyEvent.Callback because both Dialog and View implement it: this holds an
     * AlertDialog for kinds 0 and 1 and an ImageView for archive toggling.
     */
    public final KeyEvent.Callback dialog;
    public final Object input3;
    public final View view;
    public final Object target;
    public final Object input1;
    public final Object input2;

    /**
     * Parameters run target, input1, input2, dialog, input3, view, kind, which is not the field
     * declaration order. DialogShowListener relies on this order, with the comment in input2 and
     * the alert in dialog.
     */
    public DialogButtonClickListener(Object target, Object input1, Serializable input2, KeyEvent.Callback dialog, Object input3, View view, int kind) {
        this.kind = kind;
        this.target = target;
        this.input1 = input1;
        this.input2 = input2;
        this.dialog = dialog;
        this.input3 = input3;
        this.view = view;
    }

    /**
     * Fixes kind 1 and remaps the arguments: daysET goes into input2 and distanceFilterCB into
     * input3, unlike their parameter order, to match the casts in case 1.
     */
    public DialogButtonClickListener(CheckBox daysFilterCB, CheckBox distanceFilterCB, EditText daysET, SeekBar distanceSB, AlertDialog dialog, MarketFinderActivity parent) {
        this.kind = 1;
        this.target = parent; // MarketFinderActivity
        this.input1 = daysFilterCB;
        this.input2 = daysET;
        this.input3 = distanceFilterCB;
        this.view = distanceSB;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 1:
                MarketFinderActivity activity = (MarketFinderActivity) this.target;
                CheckBox daysFilterCB = (CheckBox)input1;
                EditText daysET = (EditText)input2;
                CheckBox distanceFilterCB = (CheckBox)input3;
                SeekBar distanceSB = (SeekBar)this.view;
                AlertDialog dialog = (AlertDialog) this.dialog;
                if(daysFilterCB.isChecked()) {
                    // Integer.valueOf throws NumberFormatException for empty or non-numeric text,
                    // so the value is parsed before any pref is written and such text keeps the dialog open.
                    Integer daysValue;
                    try {
                        daysValue = Integer.valueOf(daysET.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    SyncManager.getInstance().putPrefForUser(true, "us_fabricsMarketDaysFilter");
                    SyncManager.getInstance().putPrefForUser(daysValue, "us_fabricsMarketDaysFilterValue");
                } else {
                    SyncManager.getInstance().putPrefForUser(false, "us_fabricsMarketDaysFilter");
                }
                if(distanceFilterCB.isChecked()) {
                    SyncManager.getInstance().putPrefForUser(true, "us_fabricsMarketDistanceFilter");
                    // SeekBar progress starts at 0, so the stored distance is progress + 1;
                    // progress 0 stores 1, progress 49 stores 50.
                    SyncManager.getInstance().putPrefForUser(distanceSB.getProgress() + 1, "us_fabricsMarketDistanceFilterValue");
                } else {
                    SyncManager.getInstance().putPrefForUser(false, "us_fabricsMarketDistanceFilter");
                }
                // The prefs are written before filterMarkets runs, and the adapter is notified
                // afterwards so the list redraws with the filtered data.
                activity.filterMarkets();
                activity.adapter.notifyDataSetChanged();
                // The dialog closes only on this path. DialogShowListener replaced the button's
                // default handler, so an unparsable days value returns early and leaves the dialog
                // open.
                dialog.dismiss();
                break;
            case 0:
                CommentListFragment fragment = (CommentListFragment) this.target;
                NoMultipleWhitespacesNoIllegalEditText editText = (NoMultipleWhitespacesNoIllegalEditText) this.input1;
                Comment comment = (Comment) this.input2;
                AlertDialog alert = (AlertDialog) this.dialog;
                LightFontTextView lightTV = (LightFontTextView) this.input3;
                RegularFontTextView regularTV = (RegularFontTextView) this.view;

                String commentText = editText.getText().toString();
                // The comparison uses the raw edited text; the whitespace-normalized form is built
                // only when the task is started.
                if (!comment.getText().equals(commentText)) {
                    // Check the length of text, and if too long or too short abort:
                    if (commentText.length() < 2) {
                        Toast.makeText(fragment.getActivity(), R.string.write_comment_no_comment, Toast.LENGTH_LONG).show();
                    } else if (commentText.length() > 4000) {
                        Toast.makeText(fragment.getActivity(), R.string.write_comment_too_long, Toast.LENGTH_LONG).show();
                    } else {
                        // Update comment
                        if (AppUtils.getInstance().isOnline()) {
                            // The kind-1 handler selects the update titles. The task receives the
                            // edit dialog so it can close it on success, and the two text views so
                            // it can show the new text and date.
                            UpdateCommentTask updateCommentTask = new UpdateCommentTask(fragment, fragment.progressDialog, new CommentStatusHandler(fragment, 1), comment, alert, lightTV, regularTV);
                            // CommentWithText pairs the original comment, whose getId2 identifies
                            // it, with the normalized new text.
                            updateCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CommentWithText(comment, AppUtils.getInstance().normalizeWhitespace(commentText, false)));
                        } else {
                            Toast.makeText(fragment.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Text unchanged, so  we'll just close the dialog without doing anything further
                    alert.dismiss();
                }
                break;
            default:
                CleanUpProjectActivity assetActivity = (CleanUpProjectActivity) this.target;
                AtomicBoolean archiveNoteIsSelected = (AtomicBoolean) this.input1;
                CleanUpProjectSectionContainer section = (CleanUpProjectSectionContainer) this.input2;
                ImageView iconArchiveNote = (ImageView) this.dialog;
                AtomicBoolean deleteNoteIsSelected = (AtomicBoolean) this.input3;
                ImageView iconDeleteNote = (ImageView) this.view;

                // The rule check runs only when archiving is being turned on; turning it off goes
                // straight to the toggle.
                if (!archiveNoteIsSelected.get()) {
                    // Before selecting archiving, check whether the notes involved allow it
                    SyncManager syncManager = SyncManager.getInstance();
                    String currentNoteUuid = section.getNoteIdentifier();
                    HashSet<String> allNotesUuids = new HashSet();
                    // An empty identifier for the current section is left out of the set.
                    if (!TextUtils.isEmpty(currentNoteUuid)) {
                        allNotesUuids.add(currentNoteUuid);
                    }
                    // The first set holds the current note plus every section already marked for
                    // archiving.
                    for (CleanUpProjectSectionContainer container : assetActivity.sections) {
                        if (container.isArchiveNote()) {
                            allNotesUuids.add(container.getNoteIdentifier());
                        }
                    }
                    HashSet<String> nonArchivedNotesUuids = new HashSet();
                    // A section counts as non-archived when it is not marked for archiving or is
                    // marked for deletion, so a section marked both lands in both sets.
                    for (CleanUpProjectSectionContainer container : assetActivity.sections) {
                        if (!container.isArchiveNote() || container.isDeleteNote()) {
                            nonArchivedNotesUuids.add(container.getNoteIdentifier());
                        }
                    }
                    // When the check fails, an explanatory dialog opens and the toggle is skipped.
                    // setCancelable(false) means only its two buttons close it.
                    if (!syncManager.hasFewUnseenNotes(allNotesUuids, nonArchivedNotesUuids)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(assetActivity);
                        builder.setTitle(R.string.notes_archive_special_dialog_title);
                        builder.setMessage(R.string.notes_archive_special_dialog_text);
                        builder.setPositiveButton(R.string.learn_more, new com.facebook.login.d_2(4, assetActivity));
                        builder.setNegativeButton(R.string.cancel_button, null);
                        builder.setCancelable(false);
                        builder.show();
                        return;
                    }
                }
                // The flag is flipped first, and the branches then read the new state.
                archiveNoteIsSelected.set(!archiveNoteIsSelected.get());
                if (archiveNoteIsSelected.get()) {
                    // Full-colour icons mark a selected action and grayed-out ones an unselected
                    // action, and the section's own flag is kept in step with the AtomicBoolean.
                    Glide.with(assetActivity).load(R.drawable.archive).into(iconArchiveNote);
                    section.setArchiveNote(true);
                    if (deleteNoteIsSelected.get()) {
                        // Archiving and deleting exclude each other, so unmark deleting
                        deleteNoteIsSelected.set(false);
                        Glide.with(assetActivity).load(R.drawable.trash_grayed_out).into(iconDeleteNote);
                        section.setDeleteNote(false);
                    }
                } else {
                    Glide.with(assetActivity).load(R.drawable.archive_grayed_out).into(iconArchiveNote);
                    section.setArchiveNote(false);
                }
                break;
        }
    }
}
