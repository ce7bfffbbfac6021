package de.quasania.quasania.notes;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.dialog.AlertDialogBuilder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

/**
 * Listener on clicks of the save buttons - must be implemented differently
 * for saving a new note / editing an existing note
 */
public final class NoteActionClickListener implements View.OnClickListener {

    public final int action;
    public final SizeNoteFragment fragment;

    @Override
    public void onClick(View v) {

        // Action 0 opens the measuring help. Any other value toggles between editing and saving.
        switch (action) {
            case 0: // Information button
                final Intent intent = new Intent(fragment.getActivity(), HowtoMeasureActivity.class);
                fragment.startActivity(intent);
                return;
            default: // Edit/save button

                // In display mode a click only enters editing and unlocks pager swiping, without
                // saving anything.
                if (!fragment.isNewNote) {

                    // Allow edit, redraw
                    fragment.isNewNote = true;

                    if (fragment.host != null) {
                        fragment.host.setSwipeEnabled(false);
                    }

                    fragment.updateFieldVisibility();

                } else {

                    // Save
                    boolean canContinue = false;

                    try {

                        // Check all numeric values before creating the note
                        for (NoMultipleWhitespacesNoIllegalEditText f : fragment.sizeFields.values()) {

                            // Localize the decimal input
                            final String localizedInput = AppUtils.getInstance().localizeDecimal(f.getText().toString().trim());
                            // The field is rewritten with the localized form before validation, so
                            // the user sees the normalized text even if the save stops.
                            f.setText(localizedInput);

                            if (!TextUtils.isEmpty(f.getText().toString())) {
                                try {
                                    // A comma is read as a decimal point, so "1,5" parses as 1.5.
                                    // Empty fields pass, and the first unparsable field stops the
                                    // save with focus on it.
                                    Double.valueOf(f.getText().toString().replace(",", "."));
                                } catch (Exception e) {
                                    f.requestFocus();
                                    Toast.makeText(fragment.getActivity(), R.string.note_error_not_a_value, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }

                        }
                        // Note name
                        final String name = fragment.nameInput.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(fragment.getActivity(), R.string.note_error_not_a_name, Toast.LENGTH_LONG).show();
                            fragment.nameInput.requestFocus();
                            return;
                        }

                        // If there is no valid noteId, make a new one
                        if (fragment.noteId == null || fragment.noteId.length() != 16) {
                            // A missing id, or one not exactly 16 characters long, is replaced
                            // before the duplicate check, so that check always has an id to
                            // exclude.
                            fragment.noteId = AppUtils.getInstance().randomString(16, false);
                        }

                        // If there is a note already with that (case insensitive)
                        // name, which is not the own, the user must be warned
                        final Note noteWithSameName = SyncManager.getInstance().findNote(name, 2, fragment.noteId);
                        // A name clash aborts the save and keeps edit mode on. The OK button is
                        // handled by NoteNavigationClickListener2 with action 2.
                        if (noteWithSameName != null) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
                            builder.setTitle(R.string.note_same_name_warning_title);
                            builder.setMessage((noteWithSameName.isArchived() ? R.string.note_same_name_warning_message_archived : R.string.note_same_name_warning_message));
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok_button, new NoteNavigationClickListener2(fragment, 2));
                            builder.show();
                            return;
                        }

                        // Create a new note
                        SizeNote newNote = new SizeNote(null, fragment.noteId, null, name);

                        // Set values from fields into note
                        for (String key : fragment.sizeFields.keySet()) {
                            // Fields with an empty key are not stored.
                            if (!TextUtils.isEmpty(key)) {
                                newNote.setSize(key, fragment.sizeFields.get(key).getText().toString());
                            }
                        }

                        // The unit is stored as a size entry under "unit", so it overrides any
                        // size field with that key.
                        newNote.setSize("unit", fragment.unit);

                        // Set text
                        if (fragment.noteTextField.getText().toString().trim().length() > 0) {
                            // Whitespace-only text leaves the note text unset.
                            newNote.setText(fragment.noteTextField.getText().toString());
                        }

                        // Set the new note as this.note
                        fragment.sizeNote = newNote;

                        // Save the note
                        SyncManager.getInstance().saveNote(fragment.sizeNote, false, false);

                        // Load latest update from database and display
                        fragment.updateLatestUpdateText();

                        // Reached only if every step above succeeded. Any exception leaves this
                        // false, which keeps edit mode on without a message.
                        canContinue = true;

                    } catch (Exception e) {
                        // Do nothing
                    }

                    // Continue only if the note was saved
                    if (canContinue) {

                        // Leave edit mode, redraw
                        fragment.isNewNote = false;

                        // A saved note returns to display mode with swiping allowed again.
                        if (fragment.host != null) {
                            fragment.host.setSwipeEnabled(true);
                        }

                        // Remove keyboard
                        AppUtils.getInstance().hideKeyboard(fragment.getActivity(), fragment.getActivity().getCurrentFocus());

                        fragment.updateFieldVisibility();

                    }

                }

        }

    }

    public NoteActionClickListener(SizeNoteFragment f, int action) {
        this.fragment = f;
        this.action = action;
    }
}
