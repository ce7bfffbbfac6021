/*
 * A click on the field runs the adapter's filter with the field's current text and then opens the
 * dropdown, so the suggestions shown match what has been typed. The adapter is cast to
 * FontSpinnerAdapter, so the field must carry that adapter type or the click throws a
 * ClassCastException.
 */
package de.quasania.quasania.notes;

import android.view.View;

import app.views.FontSpinnerAdapter;
import de.quasania.quasania.views.FontedAutoCompleteTextView;

/** Shows the autocomplete dropdown of a text field, filtered by its current text. */
public final class AutoCompleteDropdownClickListener implements View.OnClickListener {
    public final int mode;
    public final FontedAutoCompleteTextView autoComplete;

    @Override
    public final void onClick(View view) {
        // Both branches run the same steps, so any mode value gives the same result.
        switch (this.mode) {
            case 0:
                ((FontSpinnerAdapter) this.autoComplete.getAdapter()).getFilter().filter(this.autoComplete.getText().toString());
                this.autoComplete.showDropDown();
                return;
            default:
                ((FontSpinnerAdapter) this.autoComplete.getAdapter()).getFilter().filter(this.autoComplete.getText().toString());
                this.autoComplete.showDropDown();
                return;
        }
    }

    public AutoCompleteDropdownClickListener(FontedAutoCompleteTextView fontedAutoCompleteTextView, int i) {
        this.mode = i;
        this.autoComplete = fontedAutoCompleteTextView;
    }
}
