/*
 * Checks the log-in screen's two hand-off buttons. Sign-up starts the sign-up activity, read from
 * the shadow's started intents, and the forgotten-password button shows a dialog once the main
 * looper has run its posted work. No backend is involved.
 */
package de.quasania.quasania.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The log-in screen hands on to sign-up and to the password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signUpAndForgottenPasswordOpenTheirScreens() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("AUTH_TYPE", "FULL_ACCESS")).setup().get();

        activity.findViewById(R.id.login_bt_sign_up).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

        activity.findViewById(R.id.login_bt_password_forgotten).performClick();
        // The looper is idled before the dialog is looked up, so a dialog shown from posted work
        // is already there.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
