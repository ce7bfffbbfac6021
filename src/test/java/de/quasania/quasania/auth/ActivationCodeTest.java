/*
 * Checks that the activation screen refuses the entry 123, 456, 789. It types the entry into the
 * three fields, presses send, and compares the latest alert dialog's message with the
 * not-valid-code string.
 */
package de.quasania.quasania.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The activation screen refuses a code that is not of the mailed form. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {

    @Test
    public void aCodeOfTheWrongFormIsRefused() throws Exception {
        // The backend is started but its store is not read; the outcome is decided by the dialog
        // alone.
        AppHost.backend();
        FinishRegistrationActivity finish = Robolectric.buildActivity(FinishRegistrationActivity.class,
                new Intent().putExtra("usernameOrMail", "nadel_bea").putExtra("password", "Stoff2Faden")).setup().get();
        finish.confirmationCode1.setText("123");
        finish.confirmationCode2.setText("456");
        finish.confirmationCode3.setText("789");
        finish.findViewById(R.id.finish_registration_button_send_code).performClick();
        // The message is compared right after the click with no wait, so the refusal dialog must
        // already be shown by then.
        assertEquals(finish.getString(R.string.finish_registration_activating_account_not_valid_code), latestMessage());
    }

    /**
     * Returns null when there is no dialog or the latest one is not a platform AlertDialog, so the
     * assertion fails on null instead of throwing.
     */
    private static String latestMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog
                ? String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()) : null;
    }
}
