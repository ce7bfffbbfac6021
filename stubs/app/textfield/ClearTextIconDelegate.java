// Stands in for the Material Components text field's clear-text end icon (ClearTextEndIconDelegate):
// the icon beside an edit text that empties it, shown only while the text is not empty.
package app.textfield;

import android.view.View;
import android.widget.EditText;

public class ClearTextIconDelegate {

    public EditText editText;

    /** The clear icon; may be null. */
    public View iconView;

    public ClearTextIconDelegate(EditText editText, View iconView) {
        this.editText = editText;
        this.iconView = iconView;
    }

    /** Shows the icon while the edit text holds text, and hides it otherwise. */
    public void refreshIconState() {
        if (iconView != null) {
            boolean hasText = editText != null && editText.getText() != null && editText.getText().length() > 0;
            iconView.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
    }
}
