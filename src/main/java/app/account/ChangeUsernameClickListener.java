/*
 * Checks a new username typed into ChangeUsernameActivity and then submits it, or closes the
 * screen, depending on the action code. For action 0 the checks run in a fixed order. The first
 * one that fails shows a one-button dialog and moves focus to the field at fault, and only input
 * that passes every check goes on to the online test. When online, the activity submits at once,
 * or, if its usesCallbacks flag is set, shows a dialog whose button hands control to
 * ChangeUsernameDialogListener to log in again first.
 */
package app.account;

import android.view.View;
import android.widget.Toast;

import app.dialog.AlertDialogBuilder;
import app.sync.AppUtils;

import de.quasania.quasania.R;
import de.quasania.quasania.settings.ChangeUsernameActivity;

public final class ChangeUsernameClickListener implements View.OnClickListener {

    public final int action;
    public final ChangeUsernameActivity activity;

    @Override
    public final void onClick(View v) {

        switch (action) {
            case 0: {
                // The trimmed text is written back into the field first, so every later check and
                // the cursor placement see the same value without outer spaces, e.g. "  bob "
                // becomes "bob".
                activity.newUsernameField.setText(activity.newUsernameField.getText().toString().trim());
                String newUsername = activity.newUsernameField.getText().toString();
                // The password is checked before the username, and only while the password field
                // is visible; a hidden password field skips this check.
                if (activity.passwordField.getVisibility() == View.VISIBLE && activity.passwordField.getText().toString().length() == 0) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.preferences_set_username_title);
                    dialog.setMessage(R.string.preferences_set_username_password_missing);
                    dialog.setPositiveButton(R.string.neutral_button, null);
                    dialog.show();
                    activity.passwordField.requestFocus();
                } else if (newUsername.length() == 0) {
                    // the user missed to enter a username
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.preferences_set_username_title);
                    dialog.setMessage(R.string.preferences_set_username_missing);
                    dialog.setPositiveButton(R.string.neutral_button, null);
                    dialog.show();
                    activity.newUsernameField.requestFocus();
                } else if (newUsername.length() < 3 || newUsername.length() > 23) {
                    // the username does not have a valid length
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.preferences_set_username_title);
                    dialog.setMessage(R.string.preferences_set_username_invalid_too_short_or_too_long);
                    dialog.setPositiveButton(R.string.neutral_button, null);
                    dialog.show();
                    activity.newUsernameField.requestFocus();
                    // Reached for lengths outside 3 to 23 inclusive, e.g. "ab" (2) or a
                    // 24-character name; the cursor goes after the last character so the rejected
                    // name can be edited at once.
                    activity.newUsernameField.setSelection(activity.newUsernameField.getText().length());
                } else if (!androidx.activity.e_2.y(newUsername, "[a-zA-Z0-9\\.\\-_]{3,23}")) {
                    // the username contains other characters than a-z, A-Z, 0-9, '.', '-' and '_'
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitle(R.string.preferences_set_username_title);
                    dialog.setMessage(R.string.preferences_set_username_invalid_illegal_symbols);
                    dialog.setPositiveButton(R.string.neutral_button, null);
                    dialog.show();
                    activity.newUsernameField.requestFocus();
                    activity.newUsernameField.setSelection(activity.newUsernameField.getText().length());
                } else if (!androidx.activity.e_2.y(newUsername, "[a-zA-Z0-9]{1,1}[a-zA-Z0-9\\.\\-_]*[a-zA-Z0-9]{1,1}$")) {
                    // the username does not start or end with a letter or digit
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    // This check and the next one use the sign-up title instead of the username
                    // title used by the earlier checks.
                    dialog.setTitle(R.string.sign_up_message_title);
                    dialog.setMessage(R.string.preferences_set_username_ugly);
                    dialog.setPositiveButton(R.string.neutral_button, null);
                    dialog.show();
                    activity.newUsernameField.requestFocus();
                    activity.newUsernameField.setSelection(activity.newUsernameField.getText().length());
                } else if (newUsername.contains("..") || newUsername.contains(".-") || newUsername.contains("._") ||
                        newUsername.contains("--") || newUsername.contains("-.") || newUsername.contains("-_") ||
                        newUsername.contains("__") || newUsername.contains("_.") || newUsername.contains("_-")) {
                    // dots, dashes and underscores must not come after each other without any other letter in between
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    // Reached when any two of '.', '-' and '_' stand side by side, e.g. "a.-b" or
                    // "a__b"; single separators as in "a.b-c_d" pass.
                    dialog.setTitle(R.string.sign_up_message_title);
                    dialog.setMessage(R.string.preferences_set_username_ugly2);
                    dialog.setPositiveButton(R.string.neutral_button, null);
                    dialog.show();
                    activity.newUsernameField.requestFocus();
                    activity.newUsernameField.setSelection(activity.newUsernameField.getText().length());
                } else {
                    // Only a name that passed every check above gets here; with no connection the
                    // toast is shown and nothing is submitted.
                    if (!AppUtils.getInstance().isOnline()) {
                        Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    } else {
                        if (activity.usesCallbacks) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                            dialog.setTitle(R.string.preferences_account_facebook_login_required_title);
                            dialog.setMessage(R.string.preferences_account_facebook_login_required);
                            // The dialog is not cancelable, so it closes only through its button,
                            // which runs action 0 of ChangeUsernameDialogListener: end any current
                            // session and start the login again.
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.neutral_button, new ChangeUsernameDialogListener(activity, 0));
                            dialog.show();
                        } else {
                            // Without the callback flag the activity submits at once, with a null
                            // argument.
                            activity.submit(null);
                        }
                    }
                }

                // Without this return, case 0 would fall through into the default branch and
                // finish the activity.
                return;
            }

            default:
                // Every action other than 0 closes the screen without checking or saving anything.
                activity.finish();
        }
    }

    public ChangeUsernameClickListener(ChangeUsernameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

}
