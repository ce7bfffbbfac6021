/*
 * Reacts to a button press in the username-change dialogs, choosing what to do by the action code
 * alone; the which argument is not read, so every button of a dialog behaves the same. Action 0
 * restarts the login, 1 and 3 finish the activity, 2 focuses the password field, and any other
 * value focuses the username field.
 */
package app.account;

import android.content.DialogInterface;

import com.facebook.login.LoginManager;

import app.core.PreloadDefaults;
import com.facebook.AccessToken;

import de.quasania.quasania.settings.ChangeUsernameActivity;

import java.util.List;

public final class ChangeUsernameDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ChangeUsernameActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (action) {
            case 0:
                // end an existing session before starting the login again
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                // The login starts with the permission list held in PreloadDefaults.emptyList, and
                // with the activity as the caller that receives the login result.
                LoginManager.getInstance().logInWithReadPermissions(activity, (List) PreloadDefaults.emptyList);
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                activity.passwordField.requestFocus();
                return;
            case 3:
                activity.finish();
                return;
            default:
                activity.newUsernameField.requestFocus();
        }

    }

    public ChangeUsernameDialogListener(ChangeUsernameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

}
