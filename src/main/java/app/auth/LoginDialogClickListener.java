/*
 * Dialog button handler for the login screen. Action 0 starts the login with all-null arguments,
 * and action 1 opens sign-up with the login screen's extras and request code 1. Any other action
 * resets SyncManager and then finishes this activity and those below it with the same affinity.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;

import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.auth.SignUpActivity;

import app.sync.SyncManager;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final LoginActivity activity;

    public LoginDialogClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginActivity activity = this.activity;

        switch (action) {
            case 0 : {
                activity.startLogin(null, null, null, null,
                        null, null, null);

                break;
            }
            case 1 : {
                // open new activity, in which the user can register
                Intent newUserActivity = new Intent(activity.getBaseContext(), SignUpActivity.class);

                // move extras from main to sign up activity
                newUserActivity.putExtras(activity.getIntent().getExtras());

                activity.startActivityForResult(newUserActivity, 1);

                break;
            }
            default : {
                // The reset runs first, so finishAffinity runs only if the reset did not throw. An
                // exception skips the close and is ignored.
                try {
                    SyncManager.getInstance().reset(false, false);

                    activity.finishAffinity();
                } catch (Exception exc) { }

                break;
            }
        }
    }
}
