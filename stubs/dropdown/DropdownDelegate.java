// Stands in for the material text field's dropdown delegate: the auto-complete view, whether its
// popup shows, and the end icon's checked state that follows it.
package dropdown;

import android.widget.AutoCompleteTextView;

public final class DropdownDelegate {
    public final AutoCompleteTextView autoComplete;
    public boolean popupShowing;
    public boolean iconChecked;

    public DropdownDelegate(AutoCompleteTextView autoComplete) {
        this.autoComplete = autoComplete;
    }

    public void onPopupChanged(boolean isPopupShowing) {
        iconChecked = isPopupShowing;
    }
}
