/*
 * Handles the buttons of ChangeMailActivity: action 0 validates the new address and then submits,
 * and any other action closes the screen. Validation runs in a fixed order and stops at the first
 * failure, with a toast and focus on the field to correct. Only a fully valid form on a device
 * that is online reaches either the Facebook login prompt or activity.submit(null).
 */
package app.account;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import de.quasania.quasania.R;
import de.quasania.quasania.settings.ChangeMailActivity;

import app.sync.AppUtils;
import app.dialog.AlertDialogBuilder;

import java.util.Arrays;

public final class MailClickListener implements View.OnClickListener {

    public final int action;
    public final ChangeMailActivity activity;

    public MailClickListener(ChangeMailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                String newMail =  activity.newMailField.getText().toString().trim();
                String confirmMail = activity.confirmMailField.getText().toString().trim();

                // Writing the trimmed text back leaves the fields holding exactly what is
                // validated below.
                activity.newMailField.setText(newMail);
                activity.confirmMailField.setText(confirmMail);

                //check fields not empty
                if (newMail.length() == 0 || confirmMail.length() == 0) {
                    Toast.makeText(activity, R.string.preferences_set_new_mail_missing_address, Toast.LENGTH_LONG).show();
                    // Focus goes to the new address field when it is empty, otherwise to the
                    // confirmation field.
                    if(newMail.length() == 0) {
                        activity.newMailField.requestFocus();
                    } else {
                        activity.confirmMailField.requestFocus();
                    }
                    return;
                }
                //check mails matching
                if(!newMail.equals(confirmMail)) {
                    Toast.makeText(activity, R.string.preferences_set_new_mail_not_matching, Toast.LENGTH_LONG).show();
                    activity.newMailField.requestFocus();
                    return;
                }

                //check mail valid
                if (!newMail.toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                    Toast.makeText(activity, R.string.preferences_set_new_mail_not_valid,Toast.LENGTH_SHORT).show();
                    activity.newMailField.requestFocus();
                    return;
                }

                //check the password is given if it is required
                if(activity.passwordField.getVisibility() == View.VISIBLE && activity.passwordField.getText().toString().length() == 0) {
                    // A password is required only when its field is visible.
                    Toast.makeText(activity, R.string.preferences_set_new_mail_missing_pw, Toast.LENGTH_SHORT).show();
                    activity.passwordField.requestFocus();
                    return;
                } else {
                    if(AppUtils.getInstance().isOnline()) {
                        // When the activity uses callbacks, the user must first log in through
                        // Facebook with public_profile and email read permissions. The dialog
                        // button starts that login instead of submitting directly.
                        if (activity.usesCallbacks) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            builder.setTitle(R.string.preferences_account_facebook_login_required_title);
                            builder.setMessage(R.string.preferences_account_facebook_login_required);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.neutral_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                                }
                            });
                            builder.show();
                        } else {
                            activity.submit(null);
                        }
                    } else {
                        // When offline, nothing is sent and the form stays as entered.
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
