/*
 * Re-runs the note list filter whenever a spinner's selection changes. Modes 0 and 1 and default
 * all call applyFilter, so the mode value has no effect on behaviour.
 */
package de.quasania.quasania.notes;

import android.view.View;
import android.widget.AdapterView;

public final class NoteListSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final NoteListFragment fragment;
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (this.mode) {

            default -> fragment.applyFilter();

            case 0 -> fragment.applyFilter();

            case 1 -> fragment.applyFilter();
        }
    }

    /**
     * Clearing the selection leaves the current filter as it is.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    public NoteListSpinnerListener(NoteListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
