/*
 * Walks a new account from the log-in screen through sign-up, the activation screen and its
 * reminder, until the account is added. Each screen is built from the intent the one before it
 * started, and results go back through receiveResult. The backend store supplies the mailed code
 * and an outbox for counting mails, while the alarm and notification shadows carry the reminder.
 * Order matters: the log-in screen starts the activation screen only after it gets the sign-up
 * result, and it finishes with an account only after it gets the activation result.
 */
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
import android.widget.CheckBox;
import backend.BackendStore;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-up and activation with its reminder through their screens' own buttons, against the backend replacement.
 * The app keeps its singletons in static fields, so each job has a test class (a JVM) of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signUpThenActivationLogsIn() throws Exception {
        BackendStore store = AppHost.backend().store();
        // The notification permission is granted up front so the reminder's notification, waited
        // for below, can be posted.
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
        // Registration completes asynchronously, so the test waits for the sign-up screen to
        // finish instead of checking right after the click.
        AppHost.waitFor(signUp::isFinishing);
        // The code is read now so the reminder's re-mail can be compared with it: resending must
        // mail the same code, not a new one.
        String code = store.lastCode("anna@mail.example");
        // Hands the sign-up result back as the system would. The log-in screen answers by starting
        // the activation screen, which is read next.
        shadowOf(login).receiveResult(signUpIntent, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());

        Intent finishIntent = shadowOf(login).getNextStartedActivity();
        FinishRegistrationActivity finish = Robolectric.buildActivity(FinishRegistrationActivity.class, finishIntent).setup().get();
        // The reminder the activation screen sets: its notification opens the reminder screen, which mails the code again.
        shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        // Firing the first scheduled alarm's pending intent directly is what leads to the reminder
        // notification that is waited for here.
        NotificationManager notifications = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The reminder screen is built from the notification's saved content intent, so it opens
        // with the extras the notification carries.
        RegistrationReminderActivity reminderScreen = Robolectric.buildActivity(RegistrationReminderActivity.class,
                shadowOf(reminder.contentIntent).getSavedIntent()).setup().get();
        // The outbox size before the click is the baseline; exactly one more mail is then waited
        // for.
        int mailed = store.outbox.size();
        reminderScreen.findViewById(R.id.registration_reminder_request_new_activation_link).performClick();
        AppHost.waitFor(() -> store.outbox.size() == mailed + 1);
        assertEquals(code, store.lastCode("anna@mail.example"));
        // The code is split into characters 0–2, 3–5 and everything from 6 onward, one part per
        // field. A nine-character code, for example, goes in as three groups of three.
        finish.confirmationCode1.setText(code.substring(0, 3));
        finish.confirmationCode2.setText(code.substring(3, 6));
        finish.confirmationCode3.setText(code.substring(6));
        finish.findViewById(R.id.finish_registration_button_send_code).performClick();
        AppHost.waitFor(finish::isFinishing);
        shadowOf(login).receiveResult(finishIntent, Activity.RESULT_OK, shadowOf(finish).getResultIntent());

        // After the activation result, the log-in screen finishes by itself; only then are its
        // result code and the added account final.
        AppHost.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Index 0 relies on this being the only account of that type in the fresh test
        // environment.
        assertEquals("nadel_anna", AccountManager.get(login).getAccountsByType("de.quasania.user")[0].name);
    }
}
