/*
 * Confirms a single consent check box in a login dialog. If the box is ticked, the dialog closes
 * and the pending login restarts with only the matching consent argument set to true, leaving the
 * other consent and the birthdate and country arguments null. If not, a long toast asks for that
 * consent and the dialog stays open.
 */
package app.auth;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;

// mode 0 asks for the privacy consent, any other mode for the terms consent
public final class ConsentClickListener implements View.OnClickListener {


    public final int mode;
    public final LoginActivity activity;
    public final CheckBox checkBox;
    public final AlertDialog dialog;

    public ConsentClickListener(int mode, CheckBox checkBox, AlertDialog dialog, LoginActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                if (checkBox.isChecked()) {
                    dialog.dismiss();
                    // Only the fifth argument is TRUE on this path, while the fourth stays null.
                    activity.startLogin(activity.pendingToken, activity.pendingEmail, activity.pendingSource, null, Boolean.TRUE, null, null);
                } else {
                    Toast.makeText(activity, R.string.dialog_terms_privacy_toast_accept_privacy, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                if (checkBox.isChecked()) {
                    dialog.dismiss();
                    // The mirror of mode 0: the fourth argument is TRUE and the fifth stays null.
                    activity.startLogin(activity.pendingToken, activity.pendingEmail, activity.pendingSource, Boolean.TRUE, null, null, null);
                } else {
                    Toast.makeText(activity, R.string.dialog_terms_privacy_toast_accept_terms, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }


}
