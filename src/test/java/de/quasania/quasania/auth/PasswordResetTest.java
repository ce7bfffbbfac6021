/*
 * Resets a password through the log-in screen's forgot-password dialog, against the backend. The
 * account is created and activated by direct backend commands. The dialog's first step takes the
 * name and birthday and mails a code; its second step takes that code and the new password twice.
 * Mismatched passwords must bring the different-passwords message and matching ones the success
 * message, after which the old password fails and the new one signs in. The same dialog instance
 * serves both steps, and the first step's section is hidden between them.
 */
package de.quasania.quasania.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.BackendStore;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The forgotten password's two steps through the log-in screen's dialog: differing passwords are refused, the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Test
    public void passwordResetLetsTheNewPasswordLogIn() throws Exception {
        BackendStore store = AppHost.backend().store();
        AppHost.post("command", "createUser", "username", "nadel_carla", "shownname", "Carla", "mail", "carla@mail.example",
                "password", "Alt3Schere", "birth", "02.05.1985", "country", "DE");
        // Activation uses the code the store recorded for the mail address when the account was
        // created, so the account is active before the reset begins.
        AppHost.post("command", "activateAccount", "username", "nadel_carla", "code", store.lastCode("carla@mail.example"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("ACCOUNT_TYPE", "de.quasania.user").putExtra("IS_ADDING_ACCOUNT", true)).setup().get();
        login.findViewById(R.id.login_bt_password_forgotten).performClick();
        // The dialog is waited for because it may appear only after posted work has run.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog reset = ShadowDialog.getLatestDialog();
        type(reset, R.id.forgot_password_mail_or_username, "nadel_carla");
        type(reset, R.id.forgot_password_birthday, "02.05.1985");
        reset.findViewById(R.id.forgot_password_button_send).performClick();
        // The first section going GONE marks the switch to step two; only after this wait is the
        // reset code read from the store.
        AppHost.waitFor(() -> reset.findViewById(R.id.forgot_password_ll1).getVisibility() == View.GONE);

        // lastCode now gives the latest code mailed to the address, which is the reset code and no
        // longer the activation code.
        String code = store.lastCode("carla@mail.example");
        type(reset, R.id.forgot_password_confirmation_code1, code.substring(0, 3));
        type(reset, R.id.forgot_password_confirmation_code2, code.substring(3, 6));
        type(reset, R.id.forgot_password_confirmation_code3, code.substring(6));
        type(reset, R.id.forgot_password_pw1, "Neu4Nadel");
        // The second entry differs from the first only by a trailing letter, so the mismatch is
        // the only reason left for a refusal.
        type(reset, R.id.forgot_password_pw2, "Neu4Nadeln");
        reset.findViewById(R.id.forgot_password_button_send).performClick();
        AppHost.waitFor(() -> login.getString(R.string.forgot_password_status_passwords_different).equals(latestMessage()));

        type(reset, R.id.forgot_password_pw2, "Neu4Nadel");
        reset.findViewById(R.id.forgot_password_button_send).performClick();
        AppHost.waitFor(() -> login.getString(R.string.forgot_password_status_ok).equals(latestMessage()));
        // The old password is checked directly against the backend, which must answer
        // FAIL_PASSWORD_WRONG.
        assertEquals("FAIL_PASSWORD_WRONG",
                AppHost.post("command", "loginUser", "username", "nadel_carla", "password", "Alt3Schere"));
        assertEquals("nadel_carla", AppHost.signIn("nadel_carla", "Neu4Nadel").name);
    }

    /**
     * The field is looked up in the dialog's own view tree, because these ids belong to the
     * dialog's layout and not the activity's.
     */
    private static void type(android.app.Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String latestMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog
                ? String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()) : null;
    }
}
