/*
 * Dialog button handler that empties the text field it was built with; the mode 0 branch and every
 * other mode do the same thing, so mode does not change the outcome.
 */
package app.sync;

import android.content.DialogInterface;

import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

public final class ClearTextClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final NoMultipleWhitespacesNoIllegalEditText editText;

    public ClearTextClickListener(final NoMultipleWhitespacesNoIllegalEditText editText2, final int mode2) {
        mode = mode2;
        editText = editText2;
    }

    @Override
    public final void onClick(final DialogInterface paramDialogInterface, final int paramInt) {
        switch (this.mode) {
        default:
            editText.setText("");
            return;
        case 0:
            editText.setText("");
        }
    }
}
