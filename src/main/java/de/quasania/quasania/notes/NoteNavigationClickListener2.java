/*
 * Handles a dialog button for SizeNoteFragment, choosing by action. Action 0 opens the fragment's
 * note in SwipableNotesActivity and closes the current screen, action 1 triggers the edit button,
 * and any other value moves focus to the name input.
 */
package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.log.AppResourceHolder;

public final class NoteNavigationClickListener2 implements android.content.DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick and is fixed for each instance by the constructor.
     */
    public final int action;
    public final SizeNoteFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int currentAction = this.action;
        SizeNoteFragment sizeNoteFragment = this.fragment;
        switch (currentAction) {
            case 0:
                if (sizeNoteFragment.noteId != null) {
                    try {
                        Intent intent = new Intent(sizeNoteFragment.getActivity(), SwipableNotesActivity.class);
                        // The current extras are copied first, so the noteId put next overrides
                        // any noteId among them.
                        if (!(sizeNoteFragment.getActivity().getIntent() == null || sizeNoteFragment.getActivity().getIntent().getExtras() == null)) {
                            intent.putExtras(sizeNoteFragment.getActivity().getIntent().getExtras());
                        }
                        intent.putExtra("noteId", sizeNoteFragment.noteId);
                        sizeNoteFragment.startActivity(intent);
                        sizeNoteFragment.getActivity().finish();
                        return;
                    } catch (Exception ignored) {
                        // Opening the note failed: hand its identifier back to the caller instead
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("identifier", sizeNoteFragment.noteId);
                        sizeNoteFragment.getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    }
                }
                // Reached when there is no noteId or when opening the note threw. The screen
                // closes in both cases, with the RESULT_OK identifier result set only in the
                // failure case.
                sizeNoteFragment.getActivity().finish();
                return;
            case 1:
                int noFlags = SizeNoteFragment.NO_FLAGS;
                sizeNoteFragment.getClass();
                try {
                    // Delegates to the edit button's own click handler; if that throws, the error
                    // is logged and the screen is closed.
                    sizeNoteFragment.editButton.performClick();
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    sizeNoteFragment.getActivity().finish();
                    return;
                }
            default:
                sizeNoteFragment.nameInput.requestFocus();
                return;
        }
    }

    public NoteNavigationClickListener2(SizeNoteFragment sizeNoteFragment, int action) {
        this.action = action;
        this.fragment = sizeNoteFragment;
    }
}
