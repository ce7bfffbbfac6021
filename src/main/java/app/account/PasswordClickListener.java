/*
 * Handles the buttons of ChangePasswordActivity: action 0 checks the entered passwords and then
 * submits, and any other action closes the screen. The checks run in order: old password when
 * shown, new password present, no space, strength, confirmation match, then connectivity. Each
 * failure shows a dialog, moves focus to the field concerned and returns. A form that passes every
 * check either prompts for Facebook login, when the activity uses callbacks, or calls
 * activity.submit(null). AccountUpdateTask may reveal the old-password field after a
 * wrong-password reply, so its check applies only while the field is visible.
 */
package app.account;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import de.quasania.quasania.R;
import de.quasania.quasania.settings.ChangePasswordActivity;

import app.sync.AppUtils;
import app.dialog.AlertDialogBuilder;

import java.util.Arrays;

public final class PasswordClickListener implements View.OnClickListener {

    public final int action;
    public final ChangePasswordActivity activity;

    public PasswordClickListener(ChangePasswordActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // Passwords are not trimmed, unlike the addresses in the mail form, so a leading
                // or trailing space is caught by the space check below.
                String newPassword = activity.newPasswordField.getText().toString();
                String confirmPassword = activity.confirmPasswordField.getText().toString();

                //check old password not empty if it is visible
                if (activity.oldPasswordField.getVisibility() == View.VISIBLE
                        && activity.oldPasswordField.getText().toString().length() == 0) {
                    // An empty old password counts as an error only once the field has been shown.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preferences_set_new_password_title);
                    builder.setMessage(R.string.preferences_set_new_password_new_old_password_missing);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                    activity.oldPasswordField.requestFocus();
                    return;
                }

                //check new password not empty
                if (newPassword.length() == 0) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preferences_set_new_password_title);
                    builder.setMessage(R.string.preferences_set_new_password_new_new_password_missing);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                    activity.newPasswordField.requestFocus();
                    return;
                }

                //check new password not contains whitespace
                if (newPassword.contains(" ")) {
                    // Only the space character is rejected here; every other rule is left to
                    // hasStrongPassword.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preferences_set_new_password_title);
                    builder.setMessage(R.string.sign_up_status_password_contains_space);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                    activity.newPasswordField.requestFocus();
                    // Moves the cursor to the end of the text, so the user can edit from there.
                    activity.newPasswordField.setSelection(activity.newPasswordField.getText().length());
                    return;
                }

                //check password is strong enough
                if (!AppUtils.getInstance().hasStrongPassword(newPassword)) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preferences_set_new_password_title);
                    builder.setMessage(R.string.sign_up_status_password_invalid);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                    activity.newPasswordField.requestFocus();
                    activity.newPasswordField.setSelection(activity.newPasswordField.getText().length());
                    return;
                }

                //check passwords matching
                if (!newPassword.equals(confirmPassword)) {
                    // The match check runs last among the field checks, so an empty, spaced or
                    // weak password is reported before a mismatch.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preferences_set_new_password_title);
                    builder.setMessage(R.string.sign_up_status_passwords_different);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                    activity.confirmPasswordField.requestFocus();
                    activity.confirmPasswordField.setSelection(activity.confirmPasswordField.getText().length());
                    return;
                }
                // Being offline is reported before any login prompt appears.
                if (!AppUtils.getInstance().isOnline()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preferences_set_new_password_title);
                    builder.setMessage(R.string.fail_no_internet_try_again);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                    return;
                } else {
                    // isOnline is queried a second time; the toast below is reached only if this
                    // call reports offline after the first call reported online.
                    if (AppUtils.getInstance().isOnline()) {
                        if (activity.usesCallbacks) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            builder.setTitle(R.string.preferences_account_facebook_login_required_title);
                            builder.setMessage(R.string.preferences_account_facebook_login_required);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.neutral_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Requests the public_profile and email read permissions from
                                    // Facebook login for this activity.
                                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                                }
                            });
                            builder.show();
                        } else {
                            activity.submit(null);
                        }
                    } else {
                        Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                //cancel
                activity.finish();
        }

    }
}
