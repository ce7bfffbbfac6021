/*
 * Sets a German locale and a blank country, toggles the chat-permission and newsletter settings by
 * tapping their rows, and reads the stored values back from the backend's log-in answer. tap is
 * shared with the password test. It finds the TextView that shows the preference's title, climbs
 * to the nearest ancestor with a click listener and clicks it.
 */
package de.quasania.quasania.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.CheckBoxPreference;
import app.sync.SyncManager;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The newsletter and chat-permission switches reach the backend replacement. A German user (the chat
 * permission's region) with the blank country (the one supported country, README: blanks; the log-in takes the
 * locale's) sees both entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class SettingSwitchTest {

    /** Taps the row of the settings entry with the given key, as a finger does. */
    public static void tap(SettingsActivity settings, String key) {
        View row = find(settings.findViewById(android.R.id.content),
                settings.settingsFragment.findPreference(key).getTitle().toString());
        // The title text takes no clicks itself; the row view above it carries the listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals title exactly, or null.
     */
    private static View find(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newsletterAndChatPermissionSwitchesReachTheBackend() throws Exception {
        AppHost.account("Schnitt", "Muster123!");
        AppHost.signIn("Schnitt", "Muster123!");
        // Stores the empty country value, the blank country the class comment describes.
        SyncManager.getInstance().putPrefForUser("", "us_country");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, "userChatable");
        // Picks item index 5 of the list dialog, which the preference stores as the string "5".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        AppHost.waitFor(() -> settings.settingsFragment.chatPermissionPreference.getValue().equals("5"));

        // The first tap opens the newsletter screen, which holds the subscription checkbox.
        tap(settings, "newsletterSettings");
        tap(settings, "newsletterSubscriptionStatus");
        CheckBoxPreference newsletter = settings.settingsFragment.findPreference("newsletterSubscriptionStatus");
        AppHost.waitFor(newsletter::isChecked);

        // The log-in answer is split on ~@; the assertions read the newsletter flag from field 6
        // and the chat permission from field 9.
        String[] login = AppHost.post("command", "loginUser", "username", "Schnitt", "password", "Muster123!").split("~@");
        assertEquals("1", login[6]);
        assertEquals("5", login[9]);
    }
}
