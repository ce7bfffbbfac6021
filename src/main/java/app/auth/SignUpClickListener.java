/*
 * Handles taps on the help and info controls of the sign-up screen; each action opens a single
 * alert or the contact screen. Action 1's help button and action 2's two choices are handled by
 * SignUpDialogClickListener, using its action numbers 2, 0 and 1. Actions 3 to 6 and the default
 * branch show the fixed help text for one sign-up field each. The listener has no state beyond the
 * activity and the action number.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import androidx.annotation.NonNull;
import app.log.AppResourceHolder;
import app.dialog.AlertDialogBuilder;

public final class SignUpClickListener implements View.OnClickListener {
    @NonNull
    public final SignUpActivity activity;
    /**
     * 0 opens the contact screen, 1 the activation-code help, 2 the policy choice, and 3 to 6 the
     * help for birthday, shown name, username and country; any other value gives the password
     * help.
     */
    public final int action;

    public SignUpClickListener(@NonNull final SignUpActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("PMD.UnusedFormalParameter") final View v) {
        switch (this.action) {
            case 0: {
                // A failed start is logged through AppResourceHolder and swallowed, so the tap
                // cannot crash the screen.
                try {
                    this.activity.startActivity(new Intent(this.activity, SocialMediaContactActivity.class));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            case 1: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.sign_up_request_new_activation_code_header);
                alert.setMessage(R.string.sign_up_request_new_activation_code);
                // SignUpDialogClickListener has no case for 2, so its default branch runs and
                // opens the contact screen.
                alert.setNegativeButton(R.string.sign_up_request_new_activation_code_need_help,
                        new SignUpDialogClickListener(this.activity, 2));
                alert.setPositiveButton(R.string.neutral_button, null);
                alert.show();
                return;
            }
            case 2: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.dialog_privacy_policy_or_terms_of_use_title);
                alert.setMessage(R.string.dialog_privacy_policy_or_terms_of_use_message);
                // The dialog is cancelable, so Back closes it without a choice; the cancel button
                // has no handler either.
                alert.setCancelable(true);
                alert.setPositiveButton(R.string.dialog_privacy_policy_or_terms_of_use_privacy_policy,
                        new SignUpDialogClickListener(this.activity, 0));
                alert.setNeutralButton(R.string.dialog_privacy_policy_or_terms_of_use_terms_of_use,
                        new SignUpDialogClickListener(this.activity, 1));
                alert.setNegativeButton(R.string.cancel_button, null);
                alert.show();
                return;
            }
            case 3: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.sign_up_birthday);
                alert.setMessage(R.string.sign_up_info_birthday);
                alert.setPositiveButton(R.string.neutral_button, null);
                alert.show();
                return;
            }
            case 4: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.sign_up_shownname);
                alert.setMessage(R.string.sign_up_info_shownname);
                alert.setPositiveButton(R.string.neutral_button, null);
                alert.show();
                return;
            }
            case 5: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.sign_up_username);
                alert.setMessage(R.string.sign_up_info_username);
                alert.setPositiveButton(R.string.neutral_button, null);
                alert.show();
                return;
            }
            case 6: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.sign_up_country);
                alert.setMessage(R.string.sign_up_country_info);
                alert.setPositiveButton(R.string.neutral_button, null);
                alert.show();
                return;
            }
            // Any value outside 0 to 6 lands here, so an unexpected action number still shows the
            // password help.
            default: {
                AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                alert.setTitle(R.string.sign_up_password_1);
                alert.setMessage(R.string.sign_up_info_password);
                alert.setPositiveButton(R.string.neutral_button, null);
                alert.show();
                return;
            }
        }
    }
}
