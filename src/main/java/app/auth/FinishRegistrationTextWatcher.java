/*
 * Moves the cursor through the three confirmation code fields of the activation screen as the user
 * types. Action 0 sends focus to the second field, and any other value sends it to the third. Only
 * afterTextChanged does anything; the two other TextWatcher callbacks are left empty.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;

import de.quasania.quasania.auth.FinishRegistrationActivity;

import androidx.annotation.NonNull;

public final class FinishRegistrationTextWatcher implements TextWatcher {
    @NonNull
    public final FinishRegistrationActivity activity;
    /**
     * Picks the target field: 0 means the second code field, any other value the third.
     */
    public final int action;

    public FinishRegistrationTextWatcher(@NonNull final FinishRegistrationActivity activity,
                                         final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        switch (this.action) {
            case 0: {
                // Focus moves only when the length is exactly 3. Typing a fourth character,
                // deleting down to 2, or pasting longer text leaves focus where it is, and pasting
                // exactly three characters jumps at once.
                if (s.toString().length() == 3) {
                    this.activity.confirmationCode2.requestFocus();
                }
                return;
            }
            default: {
                if (s.toString().length() == 3) {
                    this.activity.confirmationCode3.requestFocus();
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
