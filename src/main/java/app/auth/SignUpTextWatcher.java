/*
 * Keeps the sign-up password feedback current while the user types. Action 0 recomputes the
 * strength indicator after every edit, and any other value re-runs checkPasswordMatch. The other
 * two TextWatcher callbacks are empty.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;

import de.quasania.quasania.auth.SignUpActivity;

import androidx.annotation.NonNull;

public final class SignUpTextWatcher implements TextWatcher {
    @NonNull
    public final SignUpActivity activity;
    /**
     * 0 means the strength indicator, any other value the password-match check.
     */
    public final int action;

    public SignUpTextWatcher(@NonNull final SignUpActivity activity,
                             final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        switch (this.action) {
            case 0: {
                // Reads passwordField1 rather than the edited text s, so a watcher with action 0
                // always reflects the first password field, whichever field it is attached to.
                this.activity.updatePasswordIndicator(this.activity.passwordField1.getText().toString());
                return;
            }
            default: {
                this.activity.checkPasswordMatch();
            }
        }
    }

    @Override
    public final void beforeTextChanged(@SuppressWarnings("PMD.UnusedFormalParameter") CharSequence s,
                                        @SuppressWarnings("PMD.UnusedFormalParameter") int start,
                                        @SuppressWarnings("PMD.UnusedFormalParameter") int count,
                                        @SuppressWarnings("PMD.UnusedFormalParameter") int after) {

    }

    @Override
    public final void onTextChanged(@SuppressWarnings("PMD.UnusedFormalParameter") CharSequence s,
                                    @SuppressWarnings("PMD.UnusedFormalParameter") int start,
                                    @SuppressWarnings("PMD.UnusedFormalParameter") int before,
                                    @SuppressWarnings("PMD.UnusedFormalParameter") int count) {

    }
}
