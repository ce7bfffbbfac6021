/*
 * One click handler for most buttons of the login screen, choosing its behaviour by an integer
 * action fixed at construction. Action 0 starts the Facebook login, 1 validates the entered
 * credentials and logs in, 2 opens sign-up, 3 shows the password reset dialog and 4 opens the
 * social media contact screen. Actions 5 to 10 open the privacy policy or terms of use in a
 * browser, 11 explains the birthdate, and any other value explains the country field. When
 * findExistingAccount returns a name, actions 1 and 2 first show a warning whose buttons lead to
 * LoginDialogClickListener or FieldFillClickListener.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public final class LoginClickListener implements View.OnClickListener {

    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LoginActivity activity = this.activity;

        switch (action) {
            // Only actions 0 to 3 cancel the login notification first; the link and info actions
            // leave it alone.
            case 0 : {
                // log in with Facebook
                activity.setupFacebookLogin();

                activity.cancelLoginNotification();

                // setup Facebook login
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, (List) PreloadDefaults.emptyList);

                break;
            }
            case 1 : {
                activity.cancelLoginNotification();

                // no network
                if (!AppUtils.getInstance().isOnline()) {
                    androidx.activity.e_2.t(activity, R.string.login_message_title,
                            R.string.login_status_no_network, R.string.neutral_button, null);
                }

                // no username
                else if (activity.accountNameInput.getText().toString().trim().length() == 0) {
                    androidx.activity.e_2.t(activity, R.string.login_message_title,
                            R.string.login_status_username_missing, R.string.neutral_button, null);
                }

                // no password
                else if (activity.passwordInput.getText().toString().length() == 0) {
                    androidx.activity.e_2.t(activity, R.string.login_message_title,
                            R.string.login_status_password_missing, R.string.neutral_button, null);
                }

                // non-compliance with password rules
                else if (!AppUtils.getInstance().hasStrongPassword(activity.passwordInput.getText().toString())) {
                    androidx.activity.e_2.t(activity, R.string.login_message_title,
                            R.string.login_status_password_wrong, R.string.neutral_button, null);
                }

                // neither a mail address nor a username
                else if (!activity.accountNameInput.getText().toString().toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")
                        && !activity.accountNameInput.getText().toString().matches("[a-zA-Z0-9\\.\\-_]{3,23}"))
                    {
                        androidx.activity.e_2.t(activity, R.string.login_message_title, R.string.login_status_no_valid_username_or_mail,
                                R.string.neutral_button, null);
                    }

                else {
                    // findExistingAccount gets the trimmed name. A null result goes straight to
                    // the login; any other value is an account name that goes into the warning
                    // text and is offered for the field.
                    String warningAccountExisting = LoginActivity.findExistingAccount(activity, activity.accountNameInput.getText().toString().trim());

                    if (warningAccountExisting == null) {
                        // start the login
                        activity.startLogin(null, null, null, null,
                                null, null, null);
                    } else {
                        // the Android account already exists
                        AlertDialog.Builder builderLoginWarning = new AlertDialog.Builder(activity);

                        // set the alert dialog buttons
                        builderLoginWarning.setTitle(R.string.login_warning_existing_account_found_header);
                        builderLoginWarning.setMessage(activity.getString(R.string.login_warning_existing_account_1) +
                                warningAccountExisting + activity.getString(R.string.login_warning_existing_account_2));
                        // The warning cannot be dismissed without a button. Yes continues with the
                        // login through LoginDialogClickListener action 0. Cancel puts the found
                        // name into the account field and clears the password through
                        // FieldFillClickListener.
                        builderLoginWarning.setCancelable(false);
                        builderLoginWarning.setPositiveButton(R.string.yes_button, new LoginDialogClickListener(activity, 0));
                        builderLoginWarning.setNeutralButton(R.string.cancel_button, new FieldFillClickListener(activity, warningAccountExisting, 0));
                        builderLoginWarning.show();
                    }
                }

                break;
            }
            case 2 : {
                activity.cancelLoginNotification();

                // The sign-up path checks for an existing account by passing null instead of a
                // name.
                String warningAccountExisting = LoginActivity.findExistingAccount(activity, null);

                if (warningAccountExisting == null) {
                    // open new activity, in which the user can register
                    Intent newUserActivity = new Intent(activity.getBaseContext(), SignUpActivity.class);

                    // move extras from main to sign up activity
                    newUserActivity.putExtras(activity.getIntent().getExtras());

                    // Request code 1 marks the result when the sign-up screen returns to this
                    // activity.
                    activity.startActivityForResult(newUserActivity, 1);
                } else {
                    // the Android account already exists
                    AlertDialog.Builder builderRegisterWarning = new AlertDialog.Builder(activity);

                    // different dialog buttons
                    builderRegisterWarning.setTitle(R.string.register_warning_existing_account_header);
                    builderRegisterWarning.setMessage(activity.getString(R.string.register_warning_existing_account_1) +
                            warningAccountExisting + activity.getString(R.string.register_warning_existing_account_2));
                    // Same warning pattern as the login path. Yes opens sign-up anyway through
                    // LoginDialogClickListener action 1, and cancel fills the found name into the
                    // login field.
                    builderRegisterWarning.setCancelable(false);
                    builderRegisterWarning.setPositiveButton(R.string.yes_button, new LoginDialogClickListener(activity, 1));
                    builderRegisterWarning.setNeutralButton(R.string.cancel_button, new FieldFillClickListener(activity, warningAccountExisting, 1));
                    builderRegisterWarning.show();
                }

                break;
            }
            case 3 : {
                activity.cancelLoginNotification();

                // non-logged user wants to reset his password
                new ForgotPasswordFragment().show(activity.getSupportFragmentManager(), "forgotPassword");

                break;
            }
            case 4 : {
                // open the social media contact page
                try { activity.startActivity(new Intent(activity, SocialMediaContactActivity.class)); } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 5 : {
                // open the document in the browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // isGerman picks between the German and the English privacy policy page.
                    // Actions 8 and 10 open the same pages, and actions 6, 7 and 9 open the terms
                    // of use the same way. A missing browser or a bad link is logged rather than
                    // thrown.
                    browserIntent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.sewing-de.example/app-datenschutzerklaerung"
                            : "https://www.sewing-en.example/privacy-policy/"));
                    activity.startActivity(browserIntent);
                } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 6 : {
                // open the document in the browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // The terms of use page is also chosen in German or English by isGerman.
                    browserIntent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.sewing-de.example/app-nutzungsbedingungen"
                            : "https://www.sewing-en.example/terms-of-use/"));
                    activity.startActivity(browserIntent);
                } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 7 : {
                // open the document in the browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.sewing-de.example/app-nutzungsbedingungen"
                            : "https://www.sewing-en.example/terms-of-use/"));
                    activity.startActivity(browserIntent);
                } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 8 : {
                // open the document in the browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.sewing-de.example/app-datenschutzerklaerung"
                            : "https://www.sewing-en.example/privacy-policy/"));
                    activity.startActivity(browserIntent);
                } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 9 : {
                // open the document in the browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.sewing-de.example/app-nutzungsbedingungen"
                            : "https://www.sewing-en.example/terms-of-use/"));
                    activity.startActivity(browserIntent);
                } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 10 : {
                // open the document in the browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.sewing-de.example/app-datenschutzerklaerung"
                            : "https://www.sewing-en.example/privacy-policy/"));
                    activity.startActivity(browserIntent);
                } catch (Exception exc) { AppResourceHolder.getInstance().logException(exc); }

                break;
            }
            case 11 : {
                // The info dialogs for action 11 and for the default case have one neutral button
                // with no listener; pressing it only closes the dialog.
                AlertDialog.Builder builderInfo = new AlertDialog.Builder(activity);

                // set strings on the components of the dialog
                builderInfo.setTitle(R.string.dialog_enter_birthdate_label);
                builderInfo.setMessage(R.string.dialog_enter_birhtdate_why_info);
                builderInfo.setPositiveButton(R.string.neutral_button, null);
                builderInfo.show();

                break;
            }
            default : {
                // explain the country field
                AlertDialog.Builder builderInfo = new AlertDialog.Builder(activity);

                // set strings on the components of the dialog
                builderInfo.setTitle(R.string.sign_up_country);
                builderInfo.setMessage(R.string.sign_up_country_info);
                builderInfo.setPositiveButton(R.string.neutral_button, null);
                builderInfo.show();

                break;
            }
        }
    }
}
