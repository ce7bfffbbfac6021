/*
 * Wires the positive and negative buttons of an already shown AlertDialog to listeners chosen by
 * an integer action, and passes them the dialog and two of its views. The buttons exist only once
 * the dialog is showing, so the wiring happens in onShow rather than while the dialog is built. A
 * View.OnClickListener set directly on a button replaces the dialog's own handler, so a press no
 * longer closes the dialog by itself; the attached listener decides what happens.
 */
package app.auth;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.dialog.DialogDismissClickListener;
import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int action;
    public final LoginActivity activity;
    public final AlertDialog dialog;
    /**
     * field1 and field2 are typed loosely and onShow casts them per action, so the caller must
     * pass views of the matching types or a ClassCastException is thrown when the dialog shows.
     */
    public final TextView field1;
    public final View field2;

    public DialogShowListener(LoginActivity activity, AlertDialog dialog, TextView field1,
                              View field2, int action)
    {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
        this.field1 = field1;
        this.field2 = field2;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        LoginActivity activity = this.activity;
        TextView field1 = this.field1;
        View field2 = this.field2;

        switch (action) {
            case 0 :
                // Action 0 expects two CheckBoxes and hands them to BirthdateDialogClickListener
                // with code 1, while action 1 below uses code 0. Each action also gives its cancel
                // listener a different code: 4, 3 and 5.
                final CheckBox swiperNoSwipeCheckBox = (CheckBox) field1;
                final CheckBox darkModeCheckBox = (CheckBox) field2;

                // confirm button
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new BirthdateDialogClickListener(activity,
                        swiperNoSwipeCheckBox, darkModeCheckBox, dialog, 1));

                // cancel button
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissClickListener(dialog, 4));

                break;
            case 1 :
                final CheckBox publicCheckBox = (CheckBox) field1;
                final CheckBox archivedCheckBox = (CheckBox) field2;

                // confirm button
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new BirthdateDialogClickListener(activity,
                    publicCheckBox, archivedCheckBox, dialog, 0));

                // cancel button
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissClickListener(dialog, 3));

                break;
            default :
                // Any action other than 0 or 1 expects a NoMultipleWhitespacesNoIllegalEditText
                // and a CountryCodePicker, and it confirms through MultiActionClickListener
                // instead of BirthdateDialogClickListener.
                final NoMultipleWhitespacesNoIllegalEditText changeText = (NoMultipleWhitespacesNoIllegalEditText) field1;
                final CountryCodePicker countryCodePicker = (CountryCodePicker) field2;

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiActionClickListener(activity,
                        changeText, countryCodePicker, dialog, 0));

                // cancel button
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissClickListener(dialog, 5));

                break;
        }
    }
}
