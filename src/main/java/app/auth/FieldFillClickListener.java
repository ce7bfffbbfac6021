/*
 * Dialog button handler that writes a given account name into the login screen's account field,
 * moves focus to the password field and empties it.
 */
package app.auth;

import android.content.DialogInterface;

import de.quasania.quasania.auth.LoginActivity;

public final class FieldFillClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final LoginActivity activity;
    public final String text;

    public FieldFillClickListener(LoginActivity activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = this.text;
        LoginActivity activity = this.activity;

        // Every action value runs the same three steps, so the action passed in does not change
        // the result.
        switch (action) {
            case 0 :
                activity.accountNameInput.setText(text);
                activity.passwordInput.requestFocus();
                activity.passwordInput.setText("");

                break;
            default :
                activity.accountNameInput.setText(text);
                activity.passwordInput.requestFocus();
                activity.passwordInput.setText("");

                break;
        }
    }
}
