/*
 * Reacts to focus changes on the sign-up screen. Action 0 checks the mail field when it loses
 * focus and, for either of two specific mail domains, shows a hint through e_2.u. That hint uses
 * the activity's passwordIndicatorPending flag to appear only once. Action 1 resets or refreshes
 * the password indicator, and any other action re-runs checkPasswordMatch.
 */
package app.auth;

import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.SignUpActivity;

import androidx.activity.e_2;
import androidx.annotation.NonNull;

public final class SignUpFocusListener implements View.OnFocusChangeListener {
    @NonNull
    public final SignUpActivity activity;
    /**
     * 0 is for the mail field, 1 for the first password field, and any other value runs the
     * password-match check.
     */
    public final int action;

    public SignUpFocusListener(@NonNull final SignUpActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(@NonNull final View v, final boolean hasFocus) {
        switch (this.action) {
            case 0: {
                // The address is trimmed and lowercased first, so trailing spaces and capital
                // letters do not stop the domain match.
                if (!hasFocus && this.activity.mailField.getText().toString().trim().toLowerCase().endsWith("@gmail.de")
                        && !this.activity.passwordIndicatorPending) {
                    // Set to true before the hint is shown, and never reset here, so at most one
                    // hint appears for either domain.
                    this.activity.passwordIndicatorPending = true;
                    e_2.u(this.activity, R.string.sign_up_hint_gmail_com_address_title, R.string.sign_up_hint_gmail_com_address_text,
                            R.string.neutral_button, null);
                } else if (!hasFocus && this.activity.mailField.getText().toString().trim().toLowerCase().endsWith("@googlemail.de")
                        && !this.activity.passwordIndicatorPending) {
                    this.activity.passwordIndicatorPending = true;
                    e_2.u(this.activity, R.string.sign_up_hint_googlemail_com_address_title, R.string.sign_up_hint_googlemail_com_address_text,
                            R.string.neutral_button, null);
                }
                return;
            }
            case 1: {
                if (!hasFocus) {
                    // Losing focus restores the default text and the primary color; gaining focus
                    // on the next branch recomputes both from the current password.
                    this.activity.passwordIndicator.setText(R.string.sign_up_password_indicator);
                    this.activity.passwordIndicator.setTextColor(this.activity.getResources().getColor(R.color.colorPrimary));
                } else {
                    this.activity.updatePasswordIndicator(this.activity.passwordField1.getText().toString());
                }
                return;
            }
            default: {
                // Runs whether the field gains or loses focus, because hasFocus is not checked
                // here.
                this.activity.checkPasswordMatch();
                return;
            }
        }
    }
}
