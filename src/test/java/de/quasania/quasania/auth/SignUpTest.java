package de.quasania.quasania.auth;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import backend.BackendStore;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up through the screen's own Register button. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void registerCreatesTheAccountAndMailsItsCode() throws Exception {
        BackendStore store = AppHost.backend().store();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.usernameField.setText("nadel_anna");
        signUp.shownNameField.setText("Anna");
        signUp.mailField.setText("anna@mail.example");
        signUp.mailField2.setText("anna@mail.example");
        signUp.birthdayField.setText("14.03.1990");
        signUp.passwordField1.setText("Stoff2Faden!");
        signUp.passwordField2.setText("Stoff2Faden!");
        ((CheckBox) signUp.findViewById(R.id.sign_up_confirm_privacy)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.sign_up_confirm_rules)).setChecked(true);
        signUp.registerButton.performClick();

        AppHost.waitFor(() -> store.lastCode("anna@mail.example") != null);
        assertEquals("FAIL_USER_ACCOUNT_NEEDS_ACTIVATION",
                AppHost.post("command", "loginUser", "username", "nadel_anna", "password", "Stoff2Faden!"));
    }
}
