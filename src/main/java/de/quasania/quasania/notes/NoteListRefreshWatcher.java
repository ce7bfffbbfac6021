/*
 * Re-runs the note list filter after each edit of a text field it watches. Mode 0 wraps the call
 * and logs any exception. Every other mode calls applyFilter directly, so its exceptions reach the
 * caller.
 */
package de.quasania.quasania.notes;

import android.text.Editable;
import android.text.TextWatcher;

import app.log.AppResourceHolder;

public final class NoteListRefreshWatcher implements TextWatcher {
    public final int mode;
    public final NoteListFragment fragment;
    /**
     * Only afterTextChanged acts, so the filter always sees the field's final text for each edit.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {

        switch (this.mode) {
            default -> fragment.applyFilter();

            case 0 -> {
                try {
                    fragment.applyFilter();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        }
    }

    public NoteListRefreshWatcher(NoteListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
