/*
 * Returns focus to the field that a forgot-password validation alert complained about. The action
 * numbers follow the alerts built in ForgotPasswordClickListener: 0 for a bad code, 1 for a
 * missing password, 2 for spaces, 3 for a weak password and 4 for a mismatch. The method reads the
 * fragment's fields at click time and holds no other state.
 */
package app.auth;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Button handler for forgot-password validation dialogs. Action 0 refocuses the first code field,
 * 1 to 4 the new password field, and any other value calls dismiss().
 */
public final class ForgotPasswordDialogClickListener implements DialogInterface.OnClickListener {
    @NonNull
    public final ForgotPasswordFragment activity;
    /**
     * Fixed when ForgotPasswordClickListener builds the alert; there, only the values 0 to 4 are
     * passed.
     */
    public final int action;

    public ForgotPasswordDialogClickListener(@NonNull final ForgotPasswordFragment activity,
                                             final int action) {
        this.action = action;
        this.activity = activity;
    }

    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public final void onClick(@SuppressWarnings("PMD.UnusedFormalParameter") final DialogInterface dialog,
                              @SuppressWarnings("PMD.UnusedFormalParameter") final int which) {
        switch (this.action) {
            case 0: {
                this.activity.confirmationCode1Field.requestFocus();
                return;
            }
            case 1: {
                this.activity.newPasswordField.requestFocus();
                return;
            }
            case 2: {
                this.activity.newPasswordField.requestFocus();
                return;
            }
            case 3: {
                this.activity.newPasswordField.requestFocus();
                return;
            }
            case 4: {
                this.activity.newPasswordField.requestFocus();
                return;
            }
            default: {
                // Calls dismiss() on the fragment itself, so the whole forgot-password form
                // closes, not just the alert.
                this.activity.dismiss();
            }
        }
    }
}
