/*
 * Builds a registration form and keeps a password feedback label up to date. onCreate inflates the
 * layout and binds the inputs to public fields. It sets length limits and a picker-driven birthday
 * field, then attaches click, focus and text-change listeners that each get this activity plus an
 * integer selector, which lets them reach the public fields and the two indicator methods. Both
 * indicator methods write only to passwordIndicator, so they need onCreate to have bound it.
 * onResume re-binds the login session context and registers the activity with AppUtils each time
 * the screen returns.
 */
package de.quasania.quasania.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.hbb20.CountryCodePicker;

import androidx.activity.result.contract.ActivityResultContracts;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.auth.SignUpClickListener;
import app.auth.SignUpFocusListener;
import app.auth.SignUpTextWatcher;

import base.ActivityHost;

import app.sync.AppUtils;

import touch.DropdownTouchListener;

import app.core.PreloadDefaults;

import app.dialog.ViewClickHandler;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

import input.commit.HolderRunnable;

public class SignUpActivity extends ActivityHost implements PreloadDefaults {

    public static final int PASSWORD_TOO_SHORT_LIMIT = 0;
    public NoMultipleWhitespacesNoIllegalEditText birthdayField;
    public NoMultipleWhitespacesNoIllegalEditText passwordField1;
    public NoMultipleWhitespacesNoIllegalEditText passwordField2;
    public NoMultipleWhitespacesNoIllegalEditText mailField;
    public NoMultipleWhitespacesNoIllegalEditText mailField2;
    public NoMultipleWhitespacesNoIllegalEditText usernameField;
    public NoMultipleWhitespacesNoIllegalEditText shownNameField;
    public Button registerButton;
    public CheckBox newsletterCheckBox;
    public ScrollView scrollView;
    public TextView passwordIndicator;

    public boolean passwordIndicatorPending = false;
    /**
     * The permission launcher is registered in a field initializer, so registration runs while the
     * activity is being constructed, before it is started. The granted or denied result goes to a
     * HolderRunnable built with selector 14 and this activity.
     */
    public final ActivityResultLauncher signUpLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new HolderRunnable(14, this));
    /**
     * Starts false and is set after the first successful scroll in updatePasswordIndicator, so
     * each activity instance auto-scrolls to the indicator at most once.
     */
    public boolean scrolledToIndicator = false;

    /**
     * The branch order decides the message. An empty confirmation always resets to the neutral
     * hint. A non-empty first password that fails hasStrongPassword wins over equality, so
     * "abc"/"abc" reports the weak first password rather than "matching". If the first field is
     * empty and the second holds "x", the strength check is skipped and "" vs "x" gives "not
     * matching".
     */
    public void checkPasswordMatch() {
        if (passwordField2.getText().toString().length() == 0) {
            passwordIndicator.setText(R.string.sign_up_password_indicator);
            passwordIndicator.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (passwordField1.getText().toString().length() > 0 && !AppUtils.getInstance().hasStrongPassword(passwordField1.getText().toString())) {
            passwordIndicator.setText(R.string.sign_up_password_indicator_previous_password_not_ok);
            passwordIndicator.setTextColor(getResources().getColor(R.color.passwordIndicatorNotEnough));
        } else if (passwordField1.getText().toString().equals(passwordField2.getText().toString())) {
            passwordIndicator.setText(R.string.sign_up_password_indicator_matching);
            passwordIndicator.setTextColor(getResources().getColor(R.color.passwordIndicatorGood));
        } else {
            passwordIndicator.setText(R.string.sign_up_password_indicator_not_matching);
            passwordIndicator.setTextColor(getResources().getColor(R.color.passwordIndicatorNotEnough));
        }
    }

    public void updatePasswordIndicator(String s) {

        try {

            // A failure while scrolling is only logged, so the label text below is still updated.
            if (!this.scrolledToIndicator) {
                this.scrollView.scrollTo(0, this.passwordIndicator.getBottom());
                this.scrolledToIndicator = true;
            }

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // An empty input shows the neutral hint in the primary color, the same state as an empty
        // confirmation in checkPasswordMatch.
        if (s.length() == 0) {
            passwordIndicator.setText(R.string.sign_up_password_indicator);
            passwordIndicator.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // Only the value of passwordStrength matters here: below 2 shows weakness hints,
            // exactly 2 shows "ok", and anything higher shows "good".
            int level = AppUtils.getInstance().passwordStrength(s);
            if (level < 2) {
                String message = "";
                // Inputs shorter than 8 characters get the too-short line first; a character-class
                // hint below is appended after a newline.
                if (s.length() < 8) {
                    message = getString(R.string.sign_up_password_indicator_too_short);
                }
                // Each of the three branches fires only when exactly one class is present: letters
                // only, digits only, or only characters that are neither. For example, "abcdefgh"
                // gets just the letters-only line, and "ab1" gets just too-short because it mixes
                // classes. A mixed input of 8 or more characters that still rates below 2 leaves
                // the message empty, so the label shows no text in the warning color.
                if (s.matches(".*[a-zA-Z].*") && !s.matches(".*\\d.*") && !s.matches(".*[^a-zA-Z\\d].*")) {
                    if (message.length() > 0) message += "\n";
                    message += getString(R.string.sign_up_passwort_indicator_letters_only);
                } else if (s.matches(".*\\d.*") && !s.matches(".*[a-zA-Z].*") && !s.matches(".*[^a-zA-Z\\d].*")) {
                    if (message.length() > 0) message += "\n";
                    message += getString(R.string.sign_up_passwort_indicator_numbers_only);
                } else if (s.matches(".*[^a-zA-Z\\d].*") && !s.matches(".*[a-zA-Z].*") && !s.matches(".*\\d.*")) {
                    if (message.length() > 0) message += "\n";
                    message += getString(R.string.sign_up_passwort_indicator_special_chars_only);
                }
                passwordIndicator.setText(message);
                passwordIndicator.setTextColor(getResources().getColor(R.color.passwordIndicatorNotEnough));
            } else if (level == 2) {
                passwordIndicator.setText(R.string.sign_up_password_indicator_its_ok);
                passwordIndicator.setTextColor(getResources().getColor(R.color.passwordIndicatorOk));
            } else {
                passwordIndicator.setText(R.string.sign_up_password_indicator_good);
                passwordIndicator.setTextColor(getResources().getColor(R.color.passwordIndicatorGood));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            // super.onCreate runs first and inside the outer try, so a failure there also ends in
            // the log-and-finish path.
            super.onCreate(savedInstanceState);

            try {
                // Errors from binding the session context are swallowed without logging, so the
                // form still gets built.
                SyncSession.getLoginSession().initContext(getApplicationContext());
            } catch (Exception e) { }

            // set main layout
            setContentView(R.layout.activity_sign_up);

            // alle Felder verfügbar machen
            birthdayField = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_birthday);
            passwordField1 = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_password_1);
            passwordField2 = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_password_2);
            mailField = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_mail);
            mailField2 = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_mail2);
            usernameField = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_username);
            registerButton = (Button) findViewById(R.id.signup_bt_register);
            TextView resendActivation = (TextView) findViewById(R.id.sign_up_resend_activation);
            newsletterCheckBox = (CheckBox) findViewById(R.id.sign_up_newsletter);
            // The newsletter row is hidden unless isGerman is true; the checkbox field stays bound
            // either way.
            if (!AppUtils.getInstance().isGerman()) {
                findViewById(R.id.sign_up_newsletter_box).setVisibility(View.GONE);
            }
            CountryCodePicker chosenCountryCodePicker = (CountryCodePicker) findViewById(R.id.dialog_enter_birthdate_country_chooser);
            // The picker is reset to its default country before auto-detection is enabled, so
            // detection starts from a known selection.
            chosenCountryCodePicker.resetToDefaultCountry();
            chosenCountryCodePicker.setAutoDetectedCountry(true);

            shownNameField = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.signup_et_shownname);
            this.scrollView = findViewById(R.id.signup_scrollview);

            // max. Username: 23 Zeichen
            usernameField.setMaxLength(23);
            shownNameField.setMaxLength(30);
            birthdayField.setMaxLength(10);

            // prevent opening of virtual keyboard
            try {
                // With a null key listener, typing has no effect, so the birthday can only be
                // filled through the handling that setupDateField installs. If this call fails,
                // the failure is logged and setup continues.
                birthdayField.setKeyListener(null);
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            AppUtils.getInstance().setupDateField(this.birthdayField, this, false, true, false, false, true);

            TextView birthdayInfo = (TextView) findViewById(R.id.signup_birthday_info);
            TextView shownNameInfo = (TextView) findViewById(R.id.signup_shownname_info);
            TextView usernameInfo = (TextView) findViewById(R.id.signup_username_info);
            // passwordIndicator is bound here, and both indicator methods dereference it, so they
            // must not run before this point.
            passwordIndicator = (TextView) findViewById(R.id.signup_password_info);

            View needHelp = findViewById(R.id.sign_up_need_help);
            needHelp.setOnClickListener(new SignUpClickListener(this, 0));

            // set click handlers for the info texts
            birthdayInfo.setOnClickListener(new SignUpClickListener(this, 3));
            shownNameInfo.setOnClickListener(new SignUpClickListener(this, 4));
            usernameInfo.setOnClickListener(new SignUpClickListener(this, 5));
            findViewById(R.id.signup_country_help).setOnClickListener(new SignUpClickListener(this, 6));

            passwordIndicator.setOnClickListener(new SignUpClickListener(this, 7));

            mailField.setOnFocusChangeListener(new SignUpFocusListener(this, 0));
            passwordField1.setOnFocusChangeListener(new SignUpFocusListener(this, 1));
            // Both password fields get text watchers with different selectors (0 and 1) in
            // addition to their focus listeners.
            passwordField1.addTextChangedListener(new SignUpTextWatcher(this, 0));
            passwordField2.setOnFocusChangeListener(new SignUpFocusListener(this, 2));
            passwordField2.addTextChangedListener(new SignUpTextWatcher(this, 1));

            // set handler for user registration button
            registerButton.setOnClickListener(new ViewClickHandler(this, 2, chosenCountryCodePicker));

            // resend activation button
            resendActivation.setOnClickListener(new SignUpClickListener(this, 1));

            findViewById(R.id.sign_up_privacy_rules_info).setOnClickListener(new SignUpClickListener(this, 2));

            // The touch listener on the scroll view gets selector 4 and this activity.
            this.scrollView.setOnTouchListener(new DropdownTouchListener(4, this));

        } catch (Exception e) {

            // Any exception during setup is logged and the activity closes, so the screen does not
            // stay partly wired.
            AppResourceHolder.getInstance().logException(e);
            finish();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The session context is re-bound on every resume with errors ignored; a failure in
            // setActivity is logged instead.
            SyncSession.getLoginSession().initContext(getApplicationContext());
        } catch (Exception e) { }
        try {
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The platform fade animations replace the default transition each time the activity
        // starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
