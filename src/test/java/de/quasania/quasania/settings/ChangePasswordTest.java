/*
 * Signs a user in, reaches the change-password screen through the settings row, and tries a wrong
 * old password and then the right one. Success is checked in three places: the screen finishes,
 * the account manager holds the new password, and the backend replacement accepts that password at
 * log-in.
 */
package de.quasania.quasania.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the settings: a wrong old one is refused, the right one changes it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changingThePasswordRefusesAWrongOldOne() throws Exception {
        AppHost.account("Nadel", "Faden123!");
        Account account = AppHost.signIn("Nadel", "Faden123!");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The password entry is reached as a finger reaches it, through the row that shows the
        // preference's title.
        SettingSwitchTest.tap(settings, "userAccountSettingsPassword");
        Intent next = shadowOf(settings).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();

        screen.oldPasswordField.setText("Falsch123!");
        screen.newPasswordField.setText("Schere456!");
        screen.confirmPasswordField.setText("Schere456!");
        screen.findViewById(R.id.new_password_ok).performClick();
        // The refusal arrives as a toast, possibly after background work, so the test waits for
        // any toast before it compares the text.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.preferences_set_new_password_old_pw_wrong), ShadowToast.getTextOfLatestToast());

        // The new and confirm fields keep their values; only the old password changes for the
        // second try.
        screen.oldPasswordField.setText("Faden123!");
        screen.findViewById(R.id.new_password_ok).performClick();
        // Finishing the screen marks a successful change.
        AppHost.waitFor(screen::isFinishing);
        assertEquals("Schere456!", AccountManager.get(screen).getPassword(account));
        assertTrue(AppHost.post("command", "loginUser", "username", "Nadel", "password", "Schere456!").startsWith("OK_LOGGED_IN"));
    }
}
