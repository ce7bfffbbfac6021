package de.quasania.quasania.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import backend.BackendStore;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, activation with its reminder, and the password reset through their screens' own buttons, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signUpThenActivationLogsIn() throws Exception {
        BackendStore store = AppHost.backend().store();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("ACCOUNT_TYPE", "de.quasania.user").putExtra("IS_ADDING_ACCOUNT", true)).setup().get();
        login.findViewById(R.id.login_bt_sign_up).performClick();
        Intent signUpIntent = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        signUp.usernameField.setText("nadel_anna");
        signUp.shownNameField.setText("Anna");
        signUp.mailField.setText("anna@mail.example");
        signUp.mailField2.setText("anna@mail.example");
        signUp.birthdayField.setText("14.03.1990");
        signUp.passwordField1.setText("Stoff2Faden");
        signUp.passwordField2.setText("Stoff2Faden");
        ((CheckBox) signUp.findViewById(R.id.sign_up_confirm_privacy)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.sign_up_confirm_rules)).setChecked(true);
        signUp.registerButton.performClick();
        AppHost.waitFor(signUp::isFinishing);
        String code = store.lastCode("anna@mail.example");
        shadowOf(login).receiveResult(signUpIntent, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());

        Intent finishIntent = shadowOf(login).getNextStartedActivity();
        FinishRegistrationActivity finish = Robolectric.buildActivity(FinishRegistrationActivity.class, finishIntent).setup().get();
        // The reminder the activation screen sets: its notification opens the reminder screen, which mails the code again.
        shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        NotificationManager notifications = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        RegistrationReminderActivity reminderScreen = Robolectric.buildActivity(RegistrationReminderActivity.class,
                shadowOf(reminder.contentIntent).getSavedIntent()).setup().get();
        int mailed = store.outbox.size();
        reminderScreen.findViewById(R.id.registration_reminder_request_new_activation_link).performClick();
        AppHost.waitFor(() -> store.outbox.size() == mailed + 1);
        assertEquals(code, store.lastCode("anna@mail.example"));
        finish.confirmationCode1.setText(code.substring(0, 3));
        finish.confirmationCode2.setText(code.substring(3, 6));
        finish.confirmationCode3.setText(code.substring(6));
        finish.findViewById(R.id.finish_registration_button_send_code).performClick();
        AppHost.waitFor(finish::isFinishing);
        shadowOf(login).receiveResult(finishIntent, Activity.RESULT_OK, shadowOf(finish).getResultIntent());

        AppHost.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("nadel_anna", AccountManager.get(login).getAccountsByType("de.quasania.user")[0].name);
    }

    @Test
    public void passwordResetLetsTheNewPasswordLogIn() throws Exception {
        BackendStore store = AppHost.backend().store();
        AppHost.post("command", "createUser", "username", "nadel_carla", "shownname", "Carla", "mail", "carla@mail.example",
                "password", "Alt3Schere", "birth", "02.05.1985", "country", "DE");
        AppHost.post("command", "activateAccount", "username", "nadel_carla", "code", store.lastCode("carla@mail.example"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("ACCOUNT_TYPE", "de.quasania.user").putExtra("IS_ADDING_ACCOUNT", true)).setup().get();
        login.findViewById(R.id.login_bt_password_forgotten).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog reset = ShadowDialog.getLatestDialog();
        type(reset, R.id.forgot_password_mail_or_username, "nadel_carla");
        type(reset, R.id.forgot_password_birthday, "02.05.1985");
        reset.findViewById(R.id.forgot_password_button_send).performClick();
        AppHost.waitFor(() -> reset.findViewById(R.id.forgot_password_ll1).getVisibility() == View.GONE);

        String code = store.lastCode("carla@mail.example");
        type(reset, R.id.forgot_password_confirmation_code1, code.substring(0, 3));
        type(reset, R.id.forgot_password_confirmation_code2, code.substring(3, 6));
        type(reset, R.id.forgot_password_confirmation_code3, code.substring(6));
        type(reset, R.id.forgot_password_pw1, "Neu4Nadel");
        type(reset, R.id.forgot_password_pw2, "Neu4Nadeln");
        reset.findViewById(R.id.forgot_password_button_send).performClick();
        AppHost.waitFor(() -> login.getString(R.string.forgot_password_status_passwords_different).equals(latestMessage()));

        type(reset, R.id.forgot_password_pw2, "Neu4Nadel");
        reset.findViewById(R.id.forgot_password_button_send).performClick();
        AppHost.waitFor(() -> login.getString(R.string.forgot_password_status_ok).equals(latestMessage()));
        assertEquals("FAIL_PASSWORD_WRONG",
                AppHost.post("command", "loginUser", "username", "nadel_carla", "password", "Alt3Schere"));
        assertEquals("nadel_carla", AppHost.signIn("nadel_carla", "Neu4Nadel").name);
    }

    @Test
    public void aCodeOfTheWrongFormIsRefused() throws Exception {
        AppHost.backend();
        FinishRegistrationActivity finish = Robolectric.buildActivity(FinishRegistrationActivity.class,
                new Intent().putExtra("usernameOrMail", "nadel_bea").putExtra("password", "Stoff2Faden")).setup().get();
        finish.confirmationCode1.setText("123");
        finish.confirmationCode2.setText("456");
        finish.confirmationCode3.setText("789");
        finish.findViewById(R.id.finish_registration_button_send_code).performClick();
        assertEquals(finish.getString(R.string.finish_registration_activating_account_not_valid_code), latestMessage());
    }

    private static void type(android.app.Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String latestMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog
                ? String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()) : null;
    }
}
