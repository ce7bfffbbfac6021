// Stands in for the material text field's dropdown delegate: the auto-complete view and whether its
// popup shows.
package dropdown;

import android.widget.AutoCompleteTextView;

public final class DropdownDelegate {
    public final AutoCompleteTextView autoComplete;
    public boolean popupShowing;

    public DropdownDelegate(AutoCompleteTextView autoComplete) {
        this.autoComplete = autoComplete;
    }

    public void onPopupChanged(boolean isPopupShowing) {
    }
}
