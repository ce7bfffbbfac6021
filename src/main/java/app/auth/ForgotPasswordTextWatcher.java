/*
 * Moves focus forward through the three confirmation code fields of the forgot-password fragment
 * as each part is typed. Action 0 moves to the second field, and any other value moves to the
 * third. The other two TextWatcher callbacks are empty.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

public final class ForgotPasswordTextWatcher implements TextWatcher {
    @NonNull
    public final ForgotPasswordFragment activity;
    /**
     * Picks the target field: 0 means the second code field, any other value the third.
     */
    public final int action;

    public ForgotPasswordTextWatcher(@NonNull final ForgotPasswordFragment activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        switch (this.action) {
            case 0: {
                // Focus moves only when the text length is exactly 3; deleting or typing past
                // three characters does not move it.
                if (s.toString().length() == 3) {
                    this.activity.confirmationCode2Field.requestFocus();
                }
                return;
            }
            default: {
                if (s.toString().length() == 3) {
                    this.activity.confirmationCode3Field.requestFocus();
                }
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
