/*
 * Opens the support screen from the settings switch of a signed-in user and presses buy. Billing
 * in the test environment cannot sell, so the not-supported dialog must appear and the sync
 * manager must still report no subscription.
 */
package de.quasania.quasania.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.sync.SyncManager;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.settings.SettingSwitchTest;
import de.quasania.quasania.settings.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Support us from the settings: buying asks the billing stand-in, which cannot sell, and nothing is granted. */
@RunWith(RobolectricTestRunner.class)
public class SupportUsTest {

    @Test
    public void buyingStaysUnpaid() throws Exception {
        AppHost.account("Saum", "Zwirn123!");
        AppHost.signIn("Saum", "Zwirn123!");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The shared tap helper presses the supporterState entry; the activity it starts is the
        // support screen built next.
        SettingSwitchTest.tap(settings, "supporterState");
        SupportUsActivity support = Robolectric.buildActivity(SupportUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> true);
        // A positive height shows the slider was laid out, not only inflated.
        assertTrue(support.findViewById(R.id.support_us_slider).getHeight() > 0);

        support.findViewById(R.id.support_us_go_button).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(support.getString(R.string.support_us_subscription_not_supported_by_device_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the refused purchase, no subscription is recorded.
        assertFalse(SyncManager.getInstance().isSubscribed());
    }
}
