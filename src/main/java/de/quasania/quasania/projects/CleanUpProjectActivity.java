/*
 * Builds a cleanup screen from the list of CleanUpProjectSectionContainer objects in the
 * "sections" intent extra, with one row per container that has section photos or a linked note
 * present in SyncManager. Photo rows go into the in-project area, and note rows go into the
 * linked-notes area with delete, archive and, except for purchase lists, change-amount icons. Each
 * row's listeners receive the container itself, and a note row's delete and archive listeners also
 * share two AtomicBoolean flags and each other's icons. Skip and back both go through a
 * CleanUpClickListener built with 0, and close through one built with 1. When the list is empty or
 * onCreate throws, the activity finishes with RESULT_CANCELED and passes back a "doNotSave" flag
 * if the caller set it.
 */
package de.quasania.quasania.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.Note;

import app.core.PreloadDefaults;
import app.comments.DialogButtonClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import base.ActivityHost;
import app.ui.widgets.NoteActionListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanUpProjectActivity extends ActivityHost implements PreloadDefaults {

    /**
     * Result used by every early exit in onCreate: an empty list or a caught exception.
     */
    public static final int DEFAULT_RESULT_CODE = Activity.RESULT_CANCELED;
    /**
     * The two blocks are the wrappers whose visibility is switched on, and the two areas hold the
     * inflated rows.
     */
    public LinearLayout linkedNotesBlock;
    public LinearLayout inProjectNotesBlock;
    public ArrayList<CleanUpProjectSectionContainer> sections;
    public LinearLayout linkedNotesArea;
    public LinearLayout inProjectNotesArea;
    public Button closeButton;
    public Button skipButton;

    /**
     * Back is routed through the skip button, so it behaves the same as skip or cancel.
     */
    @Override
    public final void onBackPressed() {
        try {
            // If onCreate failed before skipButton was assigned, this throws, and the catch falls
            // back to default back handling.
            skipButton.performClick();
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_clean_up_project);
            AppUtils.getInstance().showAd(CleanUpProjectActivity.this, (RelativeLayout) findViewById(R.id.project_completed_clean_up_ad), getString(R.string.ad_admob_project_clean_up_activity), null);
            closeButton = findViewById(R.id.project_completed_clean_up_close);
            skipButton = findViewById(R.id.project_completed_clean_up_skip);
            linkedNotesArea = findViewById(R.id.project_completed_clean_up_linked_notes_area);
            inProjectNotesArea = findViewById(R.id.project_completed_clean_up_in_project_notes_area);
            inProjectNotesBlock = findViewById(R.id.project_completed_clean_up_in_project_notes_block);
            linkedNotesBlock = findViewById(R.id.project_completed_clean_up_linked_notes_block);
            // Unchecked raw cast from the intent extra. A missing extra gives null, which the next
            // check handles, and each element is cast individually in the loop.
            sections = (ArrayList) getIntent().getSerializableExtra("sections");

            // With nothing to clean up, the screen closes at once. "doNotSave" is echoed back only
            // when the caller set it to true.
            if (sections == null || sections.size() == 0) {
                if (getIntent().hasExtra("doNotSave") && getIntent().getBooleanExtra("doNotSave", false)) {
                    final Intent resultIntent = new Intent();
                    resultIntent.putExtra("doNotSave", true);
                    setResult(DEFAULT_RESULT_CODE, resultIntent);
                } else {
                    setResult(DEFAULT_RESULT_CODE);
                }
                finish();
                return;
            }

            skipButton.setOnClickListener(new CleanUpClickListener(this, 0));

            // When the caller asked not to save, skip is labelled as cancel.
            if (getIntent().hasExtra("doNotSave") && getIntent().getBooleanExtra("doNotSave", false)) {
                skipButton.setText(R.string.cancel_button);
            }

            final LayoutInflater layoutInflater = getLayoutInflater();
            boolean isLinked = false;
            boolean isInProject = false;
            for (Object object : sections) {
                CleanUpProjectSectionContainer container = (CleanUpProjectSectionContainer) object;
                // Fresh flags per row. The archive flag starts from the container, which the
                // constructor presets for type-0 notes that are already archived.
                AtomicBoolean markedForDeletion = new AtomicBoolean(false);
                AtomicBoolean markedForArchive = new AtomicBoolean(container.isArchiveNote());

                // Type 1: photos stored in a project section
                if (container.getType() == 1 && container.getPhotoCount() > 0) {
                    // Reached only for type 1 with at least one photo, so a type-1 container with
                    // zero photos gets no row.
                    View view = layoutInflater.inflate(R.layout.project_completed_clean_up_item_in_project_note, inProjectNotesArea, false);
                    TextView label = view.findViewById(R.id.project_completed_clean_up_in_project_notes_chooser_item_text);
                    ImageView trash = view.findViewById(R.id.project_completed_clean_up_in_project_notes_chooser_delete);
                    Glide.with(this).load(R.drawable.trash_grayed_out).into(trash);
                    ImageView icon = view.findViewById(R.id.project_completed_clean_up_in_project_notes_chooser_item_arrow);
                    Glide.with(this).load(R.drawable.double_arrow_left_to_right).into(icon);

                    // Fabric is the default label. Section type 3 gives haberdashery, 4 gives
                    // file, 1 gives sewing patterns, and any other value, such as 2, stays fabric.
                    String section = getString(R.string.fabric);
                    if (container.getSectionType() == 3) {
                        section = getString(R.string.haberdashery);
                    } else if (container.getSectionType() == 4) {
                        section = getString(R.string.file);
                    } else if (container.getSectionType() == 1) {
                        section = getString(R.string.sewing_patterns);
                    }

                    // A count of exactly 1 picks the singular format (section, title). Any other
                    // count, e.g. 5, picks the plural format with arguments (5, section, title).
                    label.setText(container.getPhotoCount() == 1 ?
                            String.format(getString(R.string.project_completed_clean_up_item_one_picture_in_section), section, container.getTitle()) :
                            String.format(getString(R.string.project_completed_clean_up_item_multiple_pictures_in_section), container.getPhotoCount(), section, container.getTitle()));

                    // Photo rows get only a trash toggle and share no flags with any other
                    // listener.
                    trash.setOnClickListener(new TrashToggleClickListener(this, trash, container));

                    inProjectNotesArea.addView(view);
                    isInProject = true;
                // Type 0: linked fabric or haberdashery note, type 2: linked purchase list
                } else if ((container.getType() == 0 && !TextUtils.isEmpty(container.getNoteIdentifier()) && (container.getSectionType() == 3 || container.getSectionType() == 2) && SyncManager.getInstance().getNotes().containsKey(container.getNoteIdentifier())) ||
                        (container.getType() == 2 && !TextUtils.isEmpty(container.getNoteIdentifier()) && SyncManager.getInstance().getNotes().containsKey(container.getNoteIdentifier()))) {
                    // The note id here is non-empty and a key in the SyncManager map. Type 0
                    // qualifies only with section type 3 or 2, while type 2 has no section check.
                    // Anything else, like type 0 with section type 1 or an unknown id, gets no
                    // row.
                    final Note note = (Note) SyncManager.getInstance().getNotes().get(container.getNoteIdentifier());

                    View view = layoutInflater.inflate(R.layout.project_completed_clean_up_item_linked_note, linkedNotesArea, false);
                    TextView textView = view.findViewById(R.id.project_completed_clean_up_linked_notes_chooser_item_text);

                    // Purchase list first by type, then haberdashery for section 3. The remaining
                    // case is type 0 with section 2, shown as fabric.
                    if (container.getType() == 2) {
                        textView.setText(String.format(getString(R.string.project_completed_clean_up_item_linked_purchase_list), note.getName()));
                    } else if (container.getSectionType() == 3) {
                        textView.setText(String.format(getString(R.string.project_completed_clean_up_item_linked_haberdashery), note.getName()));
                    } else {
                        textView.setText(String.format(getString(R.string.project_completed_clean_up_item_linked_fabric), note.getName()));
                    }

                    ImageView deleteView = view.findViewById(R.id.project_completed_clean_up_linked_notes_chooser_delete);
                    Glide.with(this).load(R.drawable.trash_grayed_out).into(deleteView);
                    ImageView archiveView = view.findViewById(R.id.project_completed_clean_up_linked_notes_chooser_archive);
                    // The archive icon's first state mirrors the container's preset archive
                    // choice.
                    Glide.with(this).load(container.isArchiveNote() ? R.drawable.archive : R.drawable.archive_grayed_out).into(archiveView);
                    ImageView changeAmountView = view.findViewById(R.id.project_completed_clean_up_linked_notes_chooser_change_amount);
                    TextView changeAmountWordView = view.findViewById(R.id.project_completed_clean_up_linked_notes_chooser_change_amount_word);
                    Glide.with(this).load(R.drawable.facts_02_scissors_grayed_out).into(changeAmountView);
                    ImageView icon = view.findViewById(R.id.project_completed_clean_up_linked_notes_chooser_item_arrow);
                    Glide.with(this).load(R.drawable.double_arrow_left_to_right).into(icon);

                    // Amount changes apply only to fabric and haberdashery notes, so purchase
                    // lists hide the icon and its word and get no listener below.
                    if (container.getType() == 2) {
                        changeAmountView.setVisibility(View.GONE);
                        changeAmountWordView.setVisibility(View.GONE);
                    } else {
                        changeAmountView.setVisibility(View.VISIBLE);
                        changeAmountWordView.setVisibility(View.VISIBLE);
                    }

                    if (container.getType() != 2) {
                        // The amount listener is given the delete flag and icon, so it can see and
                        // affect the row's delete state.
                        changeAmountView.setOnClickListener(new NoteActionListener(this, layoutInflater, container, changeAmountView, note, markedForDeletion, deleteView, 1));
                    }

                    // Delete and archive each receive both flags and both icons, so choosing one
                    // can update the other on the same row.
                    final NoteActionListener deleteListener = new NoteActionListener(this, markedForDeletion, deleteView, container, markedForArchive, archiveView, changeAmountView, 2);
                    final DialogButtonClickListener archiveListener = new DialogButtonClickListener(this, markedForArchive, container, archiveView, markedForDeletion, deleteView, 2);

                    deleteView.setOnClickListener(deleteListener);
                    archiveView.setOnClickListener(archiveListener);

                    linkedNotesArea.addView(view);
                    isLinked = true;
                }
            }

            // A block is made visible only if at least one row was added to its area.
            if (isLinked) {
                linkedNotesBlock.setVisibility(View.VISIBLE);
            }

            if (isInProject) {
                inProjectNotesBlock.setVisibility(View.VISIBLE);
            }

            // The close listener is attached only after every row is built. An exception earlier
            // leaves close without a handler, but the catch finishes the activity anyway.
            closeButton.setOnClickListener(new CleanUpClickListener(this, 1));
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            // Same exit as the empty-list case, so the caller sees one consistent cancelled
            // result.
            if (getIntent().hasExtra("doNotSave") && getIntent().getBooleanExtra("doNotSave", false)) {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("doNotSave", true);
                setResult(DEFAULT_RESULT_CODE, resultIntent);
            } else {
                setResult(DEFAULT_RESULT_CODE);
            }
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Registers this activity with AppUtils on every resume, after the superclass call, so
            // the registration follows whichever screen is in front.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Replaces the default transition with a fade each time the activity starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
