// Stands in for the Material Components text field's password toggle end icon
// (PasswordToggleEndIconDelegate): the icon beside a password field that shows or masks it, and
// is checked while the password is shown.
package app.textfield;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

public class PasswordToggleDelegate {

    public EditText editText;

    /** The toggle icon; may be null. */
    public CompoundButton iconView;

    public PasswordToggleDelegate(EditText editText, CompoundButton iconView) {
        this.editText = editText;
        this.iconView = iconView;
    }

    /** Checks the icon while the password is shown in plain text. */
    public void refreshIconState() {
        if (iconView != null && editText != null) {
            iconView.setChecked(!(editText.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }
}
