/*
 * Runs a mail, password or username change against the server off the UI thread, then applies the
 * server's answer to the screen that started it. The constructor overload fixes which of the three
 * flows runs by setting mode. doInBackground and onPostExecute only forward to callServer and
 * handleResult, which both switch on that mode. callServer records the new value in newValue
 * before calling SyncManager. handleResult later stores that value locally, or uses the result
 * string to pick a toast, a dialog, a local logout or an app restart. handleResult touches the
 * progress dialog and views only while the weakly held activity is still alive.
 */
package app.account;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.settings.ChangeMailActivity;
import de.quasania.quasania.settings.ChangePasswordActivity;
import de.quasania.quasania.settings.ChangeUsernameActivity;

import app.dialog.DialogActionListener;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.dialog.AlertDialogBuilder;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task for setting new credentials
 * Access progressDialog for dismissing
 * Access activityRef to finish activity
 */
public final class AccountUpdateTask extends AsyncTask {

    /**
     * Weak reference of the activity for the async task
     */
    public final WeakReference<?> activityRef;
    /**
     * Progress dialog so it can be dismissed when the task completes
     */
    public final ProgressDialog progressDialog;
    /**
     * Copied from the task arguments by callServer: index 1 for mail and password, index 0 for
     * username. handleResult reads it to store the new mail as account data or the new password in
     * AccountManager. It stays null if the arguments were not exactly three strings.
     */
    public String newValue;
    /**
     * Flow selector set once by the constructor: 0 for mail, 1 for password, 2 for username.
     * handleResult casts activityRef.get() to the activity class that matches this value, so mode
     * and the referenced activity type must agree, which each of the three constructors ensures.
     */
    public final int mode;
    private static final int CHANGE_MAIL_TYPE = 0;
    private static final int CHANGE_PASSWORD_TYPE = 1;
    private static final int CHANGE_USERNAME_TYPE = 2;
    /**
     * Alias for the mail mode.
     */
    public static final int DEFAULT_TYPE = CHANGE_MAIL_TYPE;

    /**
     * Instantiates a new account update task
     *
     * @param activity       the activity
     * @param progressDialog the progress dialog showing that the user is waiting for server response
     */
    public AccountUpdateTask(ChangeMailActivity activity, ProgressDialog progressDialog) {
        // Mail flow. Holding the activity only weakly lets it be collected if it closes while the
        // request runs; handleResult then finds null and does nothing.
        this.mode = CHANGE_MAIL_TYPE;
        this.activityRef = new WeakReference<>(activity);
        this.progressDialog = progressDialog;
    }

    /**
     * Password flow, with the same ownership rules as the mail constructor.
     */
    public AccountUpdateTask(ChangePasswordActivity activity, ProgressDialog progressDialog) {
        this.mode = CHANGE_PASSWORD_TYPE;
        this.activityRef = new WeakReference<>(activity);
        this.progressDialog = progressDialog;
    }

    /**
     * Username flow; handleResult reaches it through its default branch.
     */
    public AccountUpdateTask(ChangeUsernameActivity activity, ProgressDialog progressDialog) {
        this.mode = CHANGE_USERNAME_TYPE;
        this.activityRef = new WeakReference<>(activity);
        this.progressDialog = progressDialog;
    }

    /**
     * Every mode calls callServer with the same arguments. The array given to execute must be a
     * String[] at runtime, e.g. task.execute(new String[]{a, b, c}), which passes that array
     * itself as the varargs array; otherwise the cast throws ClassCastException on the worker
     * thread.
     */
    @Override
    public final Object doInBackground(Object[] arg0) {
        switch (mode) {
            case CHANGE_MAIL_TYPE:
                return callServer((String[]) arg0);
            case CHANGE_PASSWORD_TYPE:
                return callServer((String[]) arg0);
            case CHANGE_USERNAME_TYPE:
                return callServer((String[]) arg0);
            default:
                return callServer((String[]) arg0);
        }
    }

    /**
     * Runs on the UI thread after doInBackground. The result is the String from callServer,
     * possibly null, and every mode hands it to handleResult.
     */
    @Override
    public final void onPostExecute(Object arg0) {
        switch (mode) {
            case CHANGE_MAIL_TYPE:
                handleResult((String) arg0);
                break;
            case CHANGE_PASSWORD_TYPE:
                handleResult((String) arg0);
                break;
            case CHANGE_USERNAME_TYPE:
                handleResult((String) arg0);
                break;
            default:
                handleResult((String) arg0);
        }
    }

    /**
     * Sends the change request for the current mode through the SyncManager singleton and returns
     * its response string unchanged. Exactly three arguments are required. With a null array or
     * any other count, no request is sent and null is returned, which handleResult reports as a
     * connection failure. The fourth argument is always Boolean.FALSE here.
     */
    public final String callServer(String... par) {
        switch (mode) {
            case CHANGE_MAIL_TYPE:
                if (par != null && par.length == 3) {
                    // For a mail change called with {a, b, c}, b is kept for handleResult as the
                    // new address, and all three go to changeMail in order.
                    newValue = par[1];
                    return SyncManager.getInstance().changeMail(par[0], par[1], par[2], Boolean.FALSE);
                }
                break;
            case CHANGE_PASSWORD_TYPE:
                if (par != null && par.length == 3) {
                    newValue = par[1];
                    return SyncManager.getInstance().changePassword(par[0], par[1], par[2], Boolean.FALSE);
                }
                break;
            case CHANGE_USERNAME_TYPE:
                if (par != null && par.length == 3) {
                    // The username change keeps the first argument instead, so {a, b, c} sets
                    // newValue to a.
                    newValue = par[0];
                    return SyncManager.getInstance().changeUsername(par[0], par[1], par[2], Boolean.FALSE);
                }
                break;
            default:
                // Any other mode value falls back to the username request.
                if (par != null && par.length == 3) {
                    newValue = par[0];
                    return SyncManager.getInstance().changeUsername(par[0], par[1], par[2], Boolean.FALSE);
                }
        }
        return null;
    }

    /**
     * Turns the server's response code into UI and local account changes for the current mode.
     * Each branch first reloads the activity from activityRef and does nothing if it is gone,
     * destroyed or finishing, so nothing is shown on a dead window. Result strings are compared
     * exactly, except the username success code, which is matched as a prefix.
     */
    public final void handleResult(String result) {

        //get activity, handle callback result
        switch (mode) {
            case CHANGE_MAIL_TYPE:
                super.onPostExecute(result);

                ChangeMailActivity mailActivity = (ChangeMailActivity) activityRef.get();

                // If the activity is gone, the mail branch skips everything, including dismissing
                // the progress dialog.
                if (mailActivity != null && !mailActivity.isDestroyed() && !mailActivity.isFinishing()) {
                    // A null result means callServer got no answer or was given the wrong
                    // arguments.
                    if (result == null) {
                        //no response from the server
                        progressDialog.dismiss();
                        Toast.makeText(mailActivity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // When confirmation is required, the new address is saved as the account's
                    // MAIL user data, local sync state is cleared and a login prompt is forced for
                    // next time. A non-cancelable dialog then explains that an activation mail was
                    // sent. If any of these steps throws, all accounts are removed and the app
                    // restarts instead.
                    if (result.equals("OK_MAIL_CHANGED_CONFIRMATION_REQUIRED")) {
                        //Mail changed response received - set locally new mail
                        try {
                            AccountManager.get(mailActivity.getBaseContext()).setUserData(
                                    SyncManager.getInstance().getCurrentUser().account, "MAIL", newValue);
                            SyncManager.getInstance().clearState(true);
                            //force the login dialog
                            SyncManager.getInstance().putPrefForUser(Boolean.TRUE,
                                    "forceLoginDialog");
                            progressDialog.dismiss();
                            AlertDialogBuilder builder = new AlertDialogBuilder(mailActivity);
                            builder.setTitle(R.string.preferences_set_new_mail_done_activiation_mail_sent_title);
                            builder.setMessage(R.string.preferences_set_new_mail_done_activiation_mail_sent);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.neutral_button, new DialogActionListener(8));
                            builder.show();
                        } catch (Exception e) {
                            LoginActivity.clearAccounts(AccountManager.get(mailActivity));
                            AppUtils.getInstance().restartApp();
                        }
                    } else if (result.equals("FAIL_SAME_MAIL_ADDRESS_ALREADY_SET") || result.equals("OK_MAIL_CHANGED_NO_CONFIRMATION_REQUIRED")) {
                        //Mail changed response received - set locally new mail for user display
                        AccountManager.get(mailActivity.getBaseContext()).setUserData(
                                SyncManager.getInstance().getCurrentUser().account, "MAIL", newValue);
                        // The same-address code and the no-confirmation code both count as
                        // success: the address is stored for display, and the activity closes
                        // after the toast.
                        Toast.makeText(mailActivity, R.string.preferences_set_new_mail_done, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        mailActivity.finish();

                    } else if (result.equals("FAIL_PASSWORD_WRONG")
                            || result.equals("FAIL_INVALID_CREDENTIALS")) {
                        Toast.makeText(mailActivity, R.string.preferences_set_new_mail_fail_password_wrong, Toast.LENGTH_LONG).show();
                        // A wrong password or invalid credentials leave the activity open, with
                        // focus on the password field for another try.
                        mailActivity.passwordField.requestFocus();
                        progressDialog.dismiss();
                    } else if (result.equals("FAIL_ILLEGAL_PROVIDER")) {
                        Toast.makeText(mailActivity, R.string.preferences_set_new_mail_fail_illegal_provider, Toast.LENGTH_LONG).show();
                        // A rejected provider sends focus back to the new address field.
                        mailActivity.newMailField.requestFocus();
                        progressDialog.dismiss();
                    } else if (result.equals("FAIL_ACCOUNT_EXISTS")) {
                        // An address already used by another account gets only a toast; the
                        // activity stays open and unchanged.
                        Toast.makeText(mailActivity, R.string.preferences_set_new_mail_fail_in_use_by_another_account, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    } else if (result.equals("FAIL_USER_ACCOUNT_DISABLED")) {
                        // A disabled account drops the local session and accounts and forces the
                        // login dialog before telling the user. On failure the app restarts.
                        try {
                            SyncManager.getInstance().clearState(true);
                            LoginActivity.clearAccounts(AccountManager.get(mailActivity));
                            //force the login dialog
                            SyncManager.getInstance().putPrefForUser(
                                    Boolean.TRUE, "forceLoginDialog");
                            AlertDialogBuilder builder = new AlertDialogBuilder(mailActivity);
                            builder.setTitle(R.string.preferences_set_new_mail_account_disabled_title);
                            builder.setMessage(R.string.preferences_set_new_mail_account_disabled);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.neutral_button, new DialogActionListener(9));
                            builder.show();
                        } catch (Exception e) {
                            LoginActivity.clearAccounts(AccountManager.get(mailActivity));
                            AppUtils.getInstance().restartApp();
                        }
                        // This comes after the try/catch, so the progress dialog is dismissed on
                        // both paths of the disabled-account case.
                        progressDialog.dismiss();
                    } else if (result.equals("FAIL_USER_CREATED_ACTIVATION_MAIL_FAILED") || result.equals
                            ("FAIL_CHANGE_MAIL_FAILED")) {
                        Toast.makeText(mailActivity, R.string.preferences_set_new_mail_fail, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    } else {
                        // Any unrecognised code gets the same generic failure toast as the
                        // explicit change-failed codes.
                        Toast.makeText(mailActivity, R.string.preferences_set_new_mail_fail, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
                break;
            case CHANGE_PASSWORD_TYPE:
                super.onPostExecute(result);

                ChangePasswordActivity passwordActivity = (ChangePasswordActivity) activityRef.get();

                // Unlike the mail branch, the password branch returns early for a dead activity.
                // It then dismisses the progress dialog once for all outcomes below.
                if (passwordActivity == null || passwordActivity.isDestroyed() || passwordActivity.isFinishing()) {
                    return;
                }

                progressDialog.dismiss();

                if (result == null) {
                    //no response from the server
                    Toast.makeText(passwordActivity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
                } else if (result.equals("OK_PASSWORD_CHANGED")) {
                    //Password changed response received - store new password locally
                    try {
                        // Success stores newValue as the account password in AccountManager, so
                        // the stored credentials match the server. If that throws, accounts are
                        // cleared and the app restarts. The toast and finish below come after the
                        // try/catch, not inside it.
                        AccountManager.get(passwordActivity.getBaseContext()).setPassword(
                                SyncManager.getInstance().getCurrentUser().account, newValue);
                    } catch (Exception e) {
                        LoginActivity.clearAccounts(AccountManager.get(passwordActivity));
                        AppUtils.getInstance().restartApp();
                    }
                    Toast.makeText(passwordActivity, R.string.preferences_set_new_password_success, Toast.LENGTH_LONG)
                            .show();
                    passwordActivity.finish();
                } else if (result.equals("FAIL_CHANGE_PASSWORD_FAILED")) {
                    Toast.makeText(passwordActivity, R.string.preferences_set_new_password_failed, Toast.LENGTH_LONG).show();
                } else if (result.equals("FAIL_PASSWORD_WRONG")) {
                    // If the old-password field is hidden, the first wrong-password answer reveals
                    // it and its header and asks for the old password, so the next submission can
                    // include it. Once the field is visible, the same code means the old password
                    // itself was wrong. PasswordClickListener checks the old password only while
                    // this field is visible.
                    if (passwordActivity.oldPasswordField.getVisibility() != View.VISIBLE) {
                        passwordActivity.oldPasswordField.setVisibility(View.VISIBLE);
                        passwordActivity.findViewById(R.id.new_password_old_pw_header).setVisibility(View.VISIBLE);
                        Toast.makeText(passwordActivity, R.string.preferences_set_new_password_facebook_user_old_pw_required,
                                Toast.LENGTH_LONG).show();
                        passwordActivity.oldPasswordField.requestFocus();
                    } else {
                        Toast.makeText(passwordActivity, R.string.preferences_set_new_password_old_pw_wrong, Toast.LENGTH_LONG)
                                .show();
                    }
                }else if (result.equals("FAIL_INVALID_CREDENTIALS")){
                    // In this flow the invalid-credentials code maps to a different message than
                    // in the mail flow.
                    Toast.makeText(passwordActivity, R.string.preferences_set_new_password_new_pw_invalid, Toast
                            .LENGTH_LONG).show();
                } else {
                    // Any other code gets a generic try-again toast, and the activity stays open.
                    Toast.makeText(passwordActivity, R.string.fail_error_try_again_later,
                            Toast.LENGTH_LONG).show();
                }
                break;
            // The username mode has no case of its own and lands here, as would any other mode
            // value.
            default:
                //username changed
                super.onPostExecute(result);

                final ChangeUsernameActivity usernameActivity = (ChangeUsernameActivity) activityRef.get();

                if (usernameActivity == null || usernameActivity.isDestroyed() || usernameActivity.isFinishing()) {
                    return;
                }

                // Each outcome below dismisses the progress dialog itself. In the success and
                // logout paths, this happens only after the local state has been cleared.
                if (result == null) {
                    //no response from the server
                    progressDialog.dismiss();
                    Toast.makeText(usernameActivity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
                } else if (result.startsWith("OK_USERNAME_CHANGED")) {
                    // A changed username ends the local session: state and accounts are cleared
                    // and the login dialog is forced. A non-cancelable dialog is then shown whose
                    // button closes the activity. The prefix match accepts any response that
                    // begins with the success code.
                    try {
                        SyncManager.getInstance().clearState(true);
                        LoginActivity.clearAccounts(AccountManager.get(usernameActivity));
                        //force the login dialog
                        SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                        progressDialog.dismiss();
                        AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                        builder.setTitle(R.string.preferences_set_username_title);
                        builder.setMessage(R.string.preferences_set_username_done);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.neutral_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The activity is fetched again from the weak reference at click
                                // time, since it may have been collected while the dialog was
                                // open.
                                ChangeUsernameActivity activity = (ChangeUsernameActivity) activityRef.get();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        // The fallback repeats the logout steps before restarting, so the
                        // forced-login flag is set even when the dialog could not be shown.
                        SyncManager.getInstance().clearState(true);
                        LoginActivity.clearAccounts(AccountManager.get(usernameActivity));
                        //force the login dialog
                        SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                        AppUtils.getInstance().restartApp();
                    }
                } else if (result.equals("FAIL_FAILED_TO_CHANGE_USERNAME")) {
                    // Each of these failures dismisses the progress dialog and shows a
                    // non-cancelable dialog. Each passes the activity to
                    // ChangeUsernameDialogListener together with its own number.
                    progressDialog.dismiss();
                    AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                    builder.setTitle(R.string.preferences_set_username_title);
                    builder.setMessage(R.string.fail_error_try_again_later);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.neutral_button, new ChangeUsernameDialogListener
                            (usernameActivity, 1));
                    builder.show();
                } else if (result.equals("FAIL_PASSWORD_WRONG")) {
                    progressDialog.dismiss();
                    AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                    builder.setTitle(R.string.preferences_set_username_title);
                    builder.setMessage(R.string.preferences_set_password_wrong);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.neutral_button, new ChangeUsernameDialogListener
                            (usernameActivity, 2));
                    builder.show();
                } else if (result.equals("FAIL_NO_VALID_USERNAME")) {
                    progressDialog.dismiss();
                    AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                    builder.setTitle(R.string.preferences_set_username_title);
                    builder.setMessage(R.string.preferences_set_username_not_accepted);
                    builder.setCancelable(false);
                    // No listener is attached for an unaccepted username, unlike the neighbouring
                    // failures.
                    builder.setNeutralButton(R.string.neutral_button, null);
                    builder.show();
                } else if (result.equals("FAIL_RECENTLY_CHANGED")) {
                    progressDialog.dismiss();
                    AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                    builder.setTitle(R.string.preferences_set_username_title);
                    builder.setMessage(R.string.preferences_set_username_recently_changed);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.neutral_button, new ChangeUsernameDialogListener
                            (usernameActivity, 3));
                    builder.show();
                } else if (result.equals("FAIL_USER_ACCOUNT_DISABLED")) {
                    // A disabled account logs out locally, just like a successful change, but its
                    // dialog button gets a DialogActionListener code.
                    try {
                        SyncManager.getInstance().clearState(true);
                        LoginActivity.clearAccounts(AccountManager.get(usernameActivity));
                        //force the login dialog
                        SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                        progressDialog.dismiss();
                        AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                        builder.setTitle(R.string.preferences_set_username_account_disabled_title);
                        builder.setMessage(R.string.preferences_set_username_account_disabled);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.neutral_button, new DialogActionListener(10));
                        builder.show();
                    } catch (Exception e) {
                        LoginActivity.clearAccounts(AccountManager.get(usernameActivity));
                        AppUtils.getInstance().restartApp();
                    }
                } else if (result.equals("FAIL_USER_NOT_FOUND")) {
                    // A user that is not found goes through the same logout sequence as the
                    // disabled case, with a generic try-again message and a DialogActionListener
                    // code of its own.
                    try {
                        SyncManager.getInstance().clearState(true);
                        LoginActivity.clearAccounts(AccountManager.get(usernameActivity));
                        //force the login dialog
                        SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                        progressDialog.dismiss();
                        AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                        builder.setTitle(R.string.preferences_set_username_title);
                        builder.setMessage(R.string.fail_error_try_again_later);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.neutral_button, new DialogActionListener(11));
                        builder.show();
                    } catch (Exception e) {
                        LoginActivity.clearAccounts(AccountManager.get(usernameActivity));
                        AppUtils.getInstance().restartApp();
                    }
                } else if (result.equals("FAIL_USERNAME_NOT_AVAILABLE")) {
                    //username already used
                    progressDialog.dismiss();
                    // A taken name is only reported in the dialog; no local state changes.
                    AlertDialogBuilder builder = new AlertDialogBuilder(usernameActivity);
                    builder.setTitle(R.string.preferences_set_username_title);
                    builder.setMessage(R.string.preferences_set_username_username_not_available);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.neutral_button, new ChangeUsernameDialogListener
                            (usernameActivity, 4));
                    builder.show();
                } else {
                    // Unrecognised codes get a toast and leave the activity open.
                    progressDialog.dismiss();
                    Toast.makeText(usernameActivity, R.string.fail_error_try_again_later,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

}
