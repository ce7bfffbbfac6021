/*
 * Starting from the market finder's button, the location chooser is opened with the intent the
 * finder started. After the chooser's first ok, a map tap and save, answering no to the
 * findability dialog finishes it. The result must carry the tapped latitude and longitude, and the
 * same latitude must be stored as the user's home preference. Handing the result back to the
 * finder must then bring up a new dialog there.
 */
package de.quasania.quasania.locationchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.sync.SyncManager;
import com.google.android.gms.maps.model.LatLng;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.marketfinder.MarketFinderTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The market filter asks for a home first: the point tapped on the chooser's map comes back as the home. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest {

    @Test
    public void tappedPointComesBackToTheCaller() throws Exception {
        // Sets up a signed-in user and a completed sync before any finder is built.
        MarketFinderTest.startBehindTheCheck();
        MarketFinderActivity finder = Robolectric.buildActivity(MarketFinderActivity.class, new Intent()).setup().get();
        finder.findViewById(R.id.marketfinder_slider_buttonbar_button_slot_1_img).performClick();
        Intent asked = shadowOf(finder).getNextStartedActivity();

        ChooseLocationActivity chooser = Robolectric.buildActivity(ChooseLocationActivity.class, asked).setup().get();
        // The first ok moves the chooser on to its search-and-map view, which is waited for before
        // the tap.
        chooser.okButton.performClick();
        AppHost.waitFor(() -> chooser.findViewById(R.id.choose_home_rl_search_and_map).isShown());
        // onMapClick is called directly with fixed coordinates in place of a touch on the map.
        chooser.onMapClick(new LatLng(48.137, 11.575));
        chooser.saveButton.performClick();
        AlertDialog findable = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button answers the findability question; the test needs only that the
        // chooser then finishes.
        findable.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(chooser::isFinishing);

        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(48.137, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(11.575, result.getDoubleExtra("lng", 0), 1e-9);
        // The stored preference is a float, which holds only about seven significant digits, hence
        // the 1e-4 tolerance instead of the 1e-9 used for the doubles.
        assertEquals(48.137f, SyncManager.getInstance().getFloatPref("us_userHomeLat", 0f), 1e-4);
        shadowOf(finder).receiveResult(asked, Activity.RESULT_OK, result);
        // A different dialog that is showing proves the finder reacted to the new home, rather
        // than the chooser's dialog being left behind.
        assertTrue(ShadowDialog.getLatestDialog() != findable && ShadowDialog.getLatestDialog().isShowing());
    }
}
