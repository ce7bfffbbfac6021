/*
 * Starts MainActivity with a launcher intent against the backend replacement and runs its posted
 * work. It checks that the shown dialog's title and message equal the string resources. It then
 * presses the positive button and waits for the activity to finish.
 */
package de.quasania.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher start ends in the modified-app warning (the expected package name is blank), and exit closes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherShowsTheIntegrityWarningAndExitFinishes() throws Exception {
        // Called first, so backend.url and ANDROID_ID are set before the activity is created.
        AppHost.backend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Running the main looper's queued work shows the dialog before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog shown = shadowOf(activity.alertDialog);
        assertEquals(activity.getString(R.string.warning_modified_app_title), shown.getTitle().toString());
        assertEquals(activity.getString(R.string.warning_modified_app_warning), shown.getMessage().toString());

        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls because finishing may come from posted work; it fails after 15 seconds if
        // the activity never finishes.
        AppHost.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
