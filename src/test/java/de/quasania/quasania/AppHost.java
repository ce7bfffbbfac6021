package de.quasania.quasania;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import app.sync.SyncManagerHolder;
import backend.BackendServer;
import de.quasania.quasania.auth.LoginActivity;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the backend replacement on this machine with the app pointed at it, the device's
 * ANDROID_ID, and waiting for the app's background work.
 */
public final class AppHost {

    private static BackendServer backend;

    /**
     * Starts the backend replacement once for the test JVM (SyncManager reads backend.url once) and gives the
     * device an ANDROID_ID, the app's key for its encrypted files (Robolectric gives none).
     */
    public static BackendServer backend() throws IOException {
        if (backend == null) {
            backend = new BackendServer(0);
            backend.start();
            System.setProperty("backend.url", backend.url());
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        return backend;
    }

    /** Runs the main looper until the condition holds: the app's tasks work in the background and post back. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a command to the backend replacement as another user's app would; returns the answer's text. */
    public static String post(String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend().url()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An activated account in the backend replacement, made through its own sign-up and activation commands. */
    public static void account(String username, String password) throws IOException {
        String mail = username.toLowerCase() + "@mail.example";
        post("command", "createUser", "username", username, "shownname", username, "mail", mail,
                "password", password, "birth", "1990-01-01", "country", "");
        post("command", "activateAccount", "username", username, "code", backend().store().lastCode(mail));
    }

    /**
     * Logs in through the log-in screen, opened as MainActivity's account selection opens it, and loads the
     * account as that selection does behind the integrity check.
     */
    public static Account signIn(String username, String password) throws IOException {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("ACCOUNT_TYPE", "de.quasania.user").putExtra("IS_ADDING_ACCOUNT", true)).setup().get();
        login.accountNameInput.setText(username);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        Account account = new Account(username, "de.quasania.user");
        SyncManagerHolder.getInstance().loadAccountUser(account);
        return account;
    }
}
