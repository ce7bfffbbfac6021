/*
 * Validates the forgot-password form and starts the matching network request. A submit first
 * writes trimmed or uppercased text back into the fields, then checks the birthday, then branches
 * on the fragment's step field, which is read here but never changed. In step 1, the mail or
 * username and the connection are checked before a BackgroundTask gets the name and birthday. In
 * any other step, the code, password rules, repeat match and connection are checked in turn before
 * a BackgroundTask2 gets the name, password and code. Each failed check shows an alert whose
 * ForgotPasswordDialogClickListener action decides which field gets focus back.
 */
package app.auth;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;

import androidx.activity.e_2;
import androidx.annotation.NonNull;
import app.sync.AppUtils;
import app.dialog.AlertDialogBuilder;

/**
 * Button handler for the forgot-password fragment. Action 0 calls dismiss(); any
 * other value submits the current step. Step 1 requests a confirmation code, and any other step
 * sets the new password.
 */
public final class ForgotPasswordClickListener implements View.OnClickListener {
    @NonNull
    public final ForgotPasswordFragment activity;
    public final int action;

    public ForgotPasswordClickListener(@NonNull final ForgotPasswordFragment activity,
                                       final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("PMD.UnusedFormalParameter") final View v) {
        switch (this.action) {
            case 0: {
                this.activity.dismiss();
                return;
            }
            default: {
                // Writing the trimmed text back makes the field show exactly what is sent, and the
                // read on the next line sees the same value.
                this.activity.mailOrUsernameField.setText(this.activity.mailOrUsernameField.getText().toString().trim());
                String mailOrUsername = this.activity.mailOrUsernameField.getText().toString();
                // The birthday is trimmed but not written back to its field.
                String birthday = this.activity.birthdayField.getText().toString().trim();
                // Both steps require a valid birthday because this check runs before the step
                // branch. The pattern asks for day.month.year with day 01 to 31, month 01 to 12
                // and a year from 1900 to 2099. "07.03.1985" fits, while "7.3.1985" and
                // "07.03.2101" do not.
                if (!e_2.y(birthday, "(((0[1-9])|([1-2][0-9])|(3[0-1]))\\.((0[1-9])|(1[0-2]))\\.((19|20)[0-9][0-9]))")) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(this.activity.getContext());
                    alert.setTitle(R.string.sign_up_message_title);
                    alert.setMessage(R.string.forgot_password_status_birthday_format_wrong);
                    alert.setPositiveButton(R.string.neutral_button, null);
                    alert.show();
                } else if (this.activity.step == 1) {
                    AppUtils.getInstance();
                    String lowerMailOrUsername = mailOrUsername.toLowerCase();
                    // Valid if it looks like a mail address or a username
                    if (lowerMailOrUsername.matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")
                            || e_2.y(mailOrUsername, "[a-zA-Z0-9\\.\\-_]{3,23}")) {
                        // The connection is checked before any dialog is created, so being offline
                        // shows only a toast and leaves nothing on screen to close.
                        if (AppUtils.getInstance().isOnline()) {
                            ProgressDialog dialog = new ProgressDialog(this.activity.getContext(), R.style.ProgressDialogStyle);
                            dialog.setTitle(R.string.forgot_password_status_title);
                            dialog.setMessage(this.activity.getString(R.string.forgot_password_status_progress));
                            dialog.show();

                            BackgroundTask task = new BackgroundTask(this.activity, dialog);
                            // Parameter order for the code request: the mail or username, then the
                            // birthday.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mailOrUsername, birthday});
                        } else {
                            Toast.makeText(this.activity.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this.activity.getContext(), R.string.forgot_password_status_enter_valid_username_or_mail, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The code parts are uppercased and trimmed in place, so " ab2" appears as
                    // "AB2" in its field before validation.
                    this.activity.confirmationCode1Field.setText(this.activity.confirmationCode1Field.getText().toString().toUpperCase().trim());
                    this.activity.confirmationCode2Field.setText(this.activity.confirmationCode2Field.getText().toString().toUpperCase().trim());
                    this.activity.confirmationCode3Field.setText(this.activity.confirmationCode3Field.getText().toString().toUpperCase().trim());
                    // Joined after the write-back, so the three fields of three characters each
                    // give the nine characters the pattern expects.
                    String confirmationCode = this.activity.confirmationCode1Field.getText().toString()
                            + this.activity.confirmationCode2Field.getText().toString()
                            + this.activity.confirmationCode3Field.getText().toString();
                    String password = this.activity.newPasswordField.getText().toString();
                    String passwordRepeat = this.activity.repeatPasswordField.getText().toString();
                    // This uses the same nine-character pattern as the activation screen. On
                    // failure, action 0 puts focus back on the first code field.
                    if (!e_2.y(confirmationCode, "[23456789ABCDEFGHJKLMNPQRSTUVWXYZ]{9}")) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(this.activity.getContext());
                        alert.setTitle(R.string.forgot_password_status_title);
                        alert.setMessage(R.string.forgot_password_status_enter_valid_confirmation_code);
                        alert.setPositiveButton(R.string.neutral_button, new ForgotPasswordDialogClickListener(this.activity, 0));
                        alert.show();
                    } else if (password.length() != 0 && passwordRepeat.length() != 0) {
                        // The checks run in a fixed order: spaces, then strength, then equality,
                        // then connection. Only the first failure is reported, so a mismatched
                        // pair that contains a space reports only the space.
                        if (password.contains(" ")) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(this.activity.getContext());
                            alert.setTitle(R.string.forgot_password_status_title);
                            alert.setMessage(R.string.forgot_password_status_password_contains_spaces);
                            alert.setNegativeButton(R.string.neutral_button, new ForgotPasswordDialogClickListener(this.activity, 2));
                            alert.show();
                        } else if (!AppUtils.getInstance().hasStrongPassword(password)) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(this.activity.getContext());
                            alert.setTitle(R.string.forgot_password_status_title);
                            alert.setMessage(R.string.forgot_password_status_password_invalid);
                            alert.setPositiveButton(R.string.neutral_button, new ForgotPasswordDialogClickListener(this.activity, 3));
                            alert.show();
                        } else if (!password.equals(passwordRepeat)) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(this.activity.getContext());
                            alert.setTitle(R.string.forgot_password_status_title);
                            alert.setMessage(R.string.forgot_password_status_passwords_different);
                            alert.setPositiveButton(R.string.neutral_button, new ForgotPasswordDialogClickListener(this.activity, 4));
                            alert.show();
                        } else if (AppUtils.getInstance().isOnline()) {
                            ProgressDialog dialog = new ProgressDialog(this.activity.getContext(), R.style.ProgressDialogStyle);
                            dialog.setTitle(R.string.forgot_password_status_title);
                            dialog.setMessage(this.activity.getString(R.string.forgot_password_status_progress));
                            dialog.show();

                            // Parameter order for the reset request: the mail or username, then
                            // the new password, then the joined code.
                            BackgroundTask2 task = new BackgroundTask2(this.activity, dialog);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mailOrUsername, password, confirmationCode});
                        } else {
                            Toast.makeText(this.activity.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Action 1 sends focus to the new password field, even when only the
                        // repeat field is empty.
                        AlertDialogBuilder alert = new AlertDialogBuilder(this.activity.getContext());
                        alert.setTitle(R.string.forgot_password_status_title);
                        alert.setMessage(R.string.forgot_password_status_password_missing);
                        alert.setPositiveButton(R.string.neutral_button, new ForgotPasswordDialogClickListener(this.activity, 1));
                        alert.show();
                    }
                }
            }
        }
    }
}
