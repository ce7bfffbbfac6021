package app.auth;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Button handler for dialogs raised by BackgroundTask2 in password reset mode. The task's target must be a
 * ForgotPasswordFragment, or every click throws ClassCastException.
 */
public final class ForgotPasswordErrorDialogListener implements DialogInterface.OnClickListener {
    @NonNull
    public final BackgroundTask2 activity;
    public final int action;

    public ForgotPasswordErrorDialogListener(@NonNull final BackgroundTask2 activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("PMD.UnusedFormalParameter") final DialogInterface dialog,
                              @SuppressWarnings("PMD.UnusedFormalParameter") final int which) {
        switch (this.action) {
            // Actions 0, 3, 5, 6 and any other value call dismiss(). Actions 1,
            // 2 and 4 return focus to the first code field so the code can be re-entered.
            case 0: {
                ((ForgotPasswordFragment) this.activity.target).dismiss();
                return;
            }
            case 1: {
                ((ForgotPasswordFragment) this.activity.target).confirmationCode1Field.requestFocus();
                return;
            }
            case 2: {
                ((ForgotPasswordFragment) this.activity.target).confirmationCode1Field.requestFocus();
                return;
            }
            case 3: {
                ((ForgotPasswordFragment) this.activity.target).dismiss();
                return;
            }
            case 4: {
                ((ForgotPasswordFragment) this.activity.target).confirmationCode1Field.requestFocus();
                return;
            }
            case 5: {
                ((ForgotPasswordFragment) this.activity.target).dismiss();
                return;
            }
            case 6: {
                ((ForgotPasswordFragment) this.activity.target).dismiss();
                return;
            }
            default: {
                ((ForgotPasswordFragment) this.activity.target).dismiss();
            }
        }
    }
}
