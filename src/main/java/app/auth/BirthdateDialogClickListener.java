/*
 * Handles the confirm button of a terms-and-privacy dialog on the login screen, and goes on only
 * when both check boxes are ticked, otherwise showing a long toast. Mode 0 closes the dialog and
 * resumes the pending login with both consent arguments set to true. Any other mode closes it and
 * opens a second, non-cancelable dialog for birthdate and country. That second dialog's birthday
 * field and country picker are handed to its show listener, which gets them once the dialog is on
 * screen.
 */
package app.auth;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;

import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

public final class BirthdateDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;
    public final CheckBox termsCheckBox;
    public final CheckBox privacyCheckBox;
    public final AlertDialog dialog;

    public BirthdateDialogClickListener(LoginActivity activity, CheckBox termsCheckBox, CheckBox privacyCheckBox, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.termsCheckBox = termsCheckBox;
        this.privacyCheckBox = privacyCheckBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                    dialog.dismiss();
                    // The pending token, email and source kept on the activity are passed back
                    // unchanged, and the two trailing nulls leave the birthdate and country
                    // arguments empty on this path.
                    activity.startLogin(activity.pendingToken, activity.pendingEmail, activity.pendingSource, Boolean.TRUE, Boolean.TRUE, null, null);
                } else {
                    Toast.makeText(activity, R.string.dialog_terms_privacy_toast_accept_terms_and_privacy, Toast.LENGTH_LONG).show();
                }

                break;
            // Every mode other than 0 lands here, so an unexpected value also opens the birthdate
            // dialog.
            default:
                if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                    dialog.dismiss();
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_enter_birthdate_and_country, null);
                    dialogView.findViewById(R.id.dialog_enter_birthdate_why).setOnClickListener(new LoginClickListener(activity, 11));
                    dialogView.findViewById(R.id.dialog_enter_country_why).setOnClickListener(new LoginClickListener(activity, 12));

                    CountryCodePicker countryCodePicker = dialogView.findViewById(R.id.dialog_enter_birthdate_country_chooser);
                    // The reset to the default country comes first and auto-detection is switched
                    // on after it, so this order decides which country starts preselected.
                    countryCodePicker.resetToDefaultCountry();
                    countryCodePicker.setAutoDetectedCountry(true);

                    NoMultipleWhitespacesNoIllegalEditText etBirthday = dialogView.findViewById(R.id.dialog_enter_birthdate_et_birthday);
                    // Ten characters fit a date written as dd.MM.yyyy, for example 01.02.1990.
                    etBirthday.setMaxLength(10);
                    try {
                        // A null key listener stops typing into the field; if this throws, the
                        // exception is only logged so the dialog still opens.
                        etBirthday.setKeyListener(null);
                    } catch (Exception exc) {
                        AppResourceHolder.getInstance().logException(exc);
                    }
                    // Without focus the field takes no keyboard input, so a tap reaches the click
                    // listener set next instead.
                    etBirthday.setFocusable(false);
                    etBirthday.setOnClickListener(new PickerClickListener(activity, etBirthday));
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setView(dialogView);
                    builder.setCustomTitle(null);
                    builder.setCancelable(false);
                    // AlertDialog buttons exist only after the dialog is shown, so any handling
                    // beyond the default must be attached by the show listener set below, which
                    // gets the dialog, field and picker.
                    builder.setNegativeButton(R.string.cancel_button, null);
                    builder.setPositiveButton(R.string.continue_button, null);
                    AlertDialog newDialog = builder.create();
                    newDialog.setOnShowListener(new DialogShowListener(activity, newDialog, etBirthday, countryCodePicker, 2));
                    newDialog.show();
                } else {
                    Toast.makeText(activity, R.string.dialog_terms_privacy_toast_accept_terms_and_privacy, Toast.LENGTH_LONG).show();
                }

                break;

        }
    }


}
