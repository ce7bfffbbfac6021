/*
 * Fills the store editor, passes its confirmation dialogs and the map chooser, then checks the
 * first record the backend replacement receives. The geocoder shadow answers every name lookup
 * with one fixed address and point, so the address line and the G query are predictable.
 * Robolectric records the chooser's start but does not run it, so the test builds the chooser from
 * that intent and hands its result back to the editor.
 */
package de.quasania.quasania.storefinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.maps.model.LatLng;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.marketfinder.MarketFinderTest;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new store: a name is required; its fields and the point chosen on the map reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditStoreTest.OneAddressGeocoder.class)
public class EditStoreTest {

    /** The platform's geocoder (Robolectric gives it no service): it finds the store's address at one point. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Ignores the name and max and returns one address, whose line becomes both the store's A
         * field and its G query.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address found = new Address(Locale.GERMAN);
            found.setAddressLine(0, "Marktplatz 3, 80331 Muenchen");
            found.setLatitude(48.1371);
            found.setLongitude(11.5754);
            return List.of(found);
        }
    }

    @Test
    public void addAStore() throws Exception {
        // Starts behind the check that the market finder test also passes.
        MarketFinderTest.startBehindTheCheck();
        EditStoreActivity edit = Robolectric.buildActivity(EditStoreActivity.class, new Intent()).setup().get();
        View next = edit.findViewById(R.id.edit_store_next_button);
        next.performClick();
        // With an empty name, the next button only shows the validation toast.
        assertEquals(edit.getString(R.string.edit_store_validate_name), ShadowToast.getTextOfLatestToast());

        edit.nameEdit.setText("Naehstube Clara");
        edit.addressEdit.setText("Marktplatz 3");
        edit.zipEdit.setText("80331");
        edit.cityEdit.setText("Muenchen");
        // Country index 1; the expected record takes the spinner's selected item rather than a
        // fixed name.
        edit.countrySpinner.setSelection(1);
        // The fabric and course offers show up in the record as O=fc.
        edit.findViewById(R.id.edit_store_offer_fabric).performClick();
        edit.findViewById(R.id.edit_store_offer_course).performClick();
        next.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next.performClick();
        // The second confirmation appears only later, so the wait is for an AlertDialog that is
        // showing before its positive button is pressed.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);

        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        ChooseLocationActivity chooser = Robolectric.buildActivity(ChooseLocationActivity.class, asked).setup().get();
        // Waits for the chooser's first point before the map click replaces it.
        AppHost.waitFor(() -> chooser.selectedLatLng != null);
        // The clicked point is what gets sent, not the geocoded one: G holds lat 48.137 and lng
        // 11.575.
        chooser.onMapClick(new LatLng(48.137, 11.575));
        chooser.saveButton.performClick();
        // Hands the chooser's result intent to the editor as a finished activity for result would.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        List<String[]> received = AppHost.backend().store().received;
        AppHost.waitFor(() -> !received.isEmpty());
        assertEquals("informStoreUpdate", received.get(0)[0]);
        // Everything up to the first colon is cut off before comparing, so the compared text
        // starts at S=new. Each day's "-,-" means no hours were entered, and P, W and C stay
        // empty.
        assertEquals("S=new|N=Naehstube Clara|A=Marktplatz 3, 80331 Muenchen, " + edit.countrySpinner.getSelectedItem()
                + "|O=fc|P=|W=|T=Monday:-,-,Tuesday:-,-,Wednesday:-,-,Thursday:-,-,Friday:-,-,Saturday:-,-,Sunday:-,-,"
                + "|G=lat:48.137,lng:11.575,query:Marktplatz 3, 80331 Muenchen|M=0|E=0|C=",
                received.get(0)[1].substring(received.get(0)[1].indexOf(':') + 1));
    }
}
