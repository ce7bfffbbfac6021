/*
 * Drives the store finder under Robolectric against the backend that AppHost.backend() gives. Two
 * stores go into that backend's store map and the finder activity is built. Each later screen is
 * built from the intent that the previous click started, read back with
 * shadowOf(...).getNextStartedActivity(). The favourite's queued event is picked from the started
 * services and handed to SyncIntentService by hand. The store update is checked on the record that
 * the backend received.
 */
package de.quasania.quasania.storefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.sync.SyncManager;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.quasania.quasania.AppHost;
import app.storefinder.ui.StoreComparator;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderTest;
import de.quasania.quasania.syncservice.SyncIntentService;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import map.cluster.MapMarkerItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import rendering.ClusterView;

/**
 * The finder shows the backend's stores and a tap on a marker opens that store's info; search finds one, its
 * info shows its hours, a favourite reaches the backend and is listed, and an update suggested from the info
 * reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {

    /** A store as the store sync sends it, open Mondays 9:00 to 18:30. */
    static JsonObject store(int id, String name, String flags) {
        // The JSON is built by concatenation, so name and flags must hold no quote. The id also
        // forms the latitude's last digits: store 1 sits at 52.51 and store 2 at 52.52.
        return JsonParser.parseString("{\"@attributes\":{\"id\":" + id + ",\"active\":\"1\",\"lat\":\"52.5" + id
                + "\",\"lng\":\"13.40\",\"name\":\"" + name + "\",\"address\":\"Hauptstr. " + id + "\",\"zip\":\"10115\","
                + "\"city\":\"Berlin\",\"country\":\"DE\",\"flags\":\"" + flags + "\"},\"openingHours\":{\"open\":"
                + "{\"@attributes\":{\"day\":\"0\",\"from\":\"0900\",\"till\":\"1830\"}}}}").getAsJsonObject();
    }

    @Test
    public void findSearchFavourAndUpdateAStore() throws Exception {
        // Both stores are in place before the finder is built; the marker check below expects
        // both.
        AppHost.backend().store().stores.put(1, store(1, "Stoffladen Anna", "F"));
        AppHost.backend().store().stores.put(2, store(2, "Kurzwaren Berta", "HC"));
        MarketFinderTest.startBehindTheCheck();

        StoreFinderActivity finder = Robolectric.buildActivity(StoreFinderActivity.class, new Intent()).setup().get();
        // googleMap may still be null after setup(), so the test waits for it before reading
        // markers.
        AppHost.waitFor(() -> finder.googleMap != null);
        // the right arrow moves each action with its word one slot on, and the left arrow moves them back
        finder.findViewById(R.id.storefinder_slider_buttonbar_arrow_right_rl).performClick();
        assertEquals("Add store", ((TextView) finder.findViewById(R.id.storefinder_slider_buttonbar_button_slot_3_rl)
                .findViewById(R.id.storefinder_slider_buttonbar_button_slot_img_word)).getText().toString());
        // Moving the actions back means the later clicks on slot 2 and on the big slot hit the
        // actions those slots held at start.
        finder.findViewById(R.id.storefinder_slider_buttonbar_arrow_left_rl).performClick();
        Set<String> shown = new HashSet<>();
        Marker annasMarker = null;
        // The markers are read from the cluster view's data, keyed by map Marker. Each value is
        // cast to Store, so every drawn item must be a Store.
        for (Map.Entry<Marker, MapMarkerItem> entry : ((ClusterView) finder.getMarkerManager().strategy).clusterData.markerItems.entrySet()) {
            shown.add(((Store) entry.getValue()).getName());
            // Keeps Anna's marker for the simulated tap below; the ternary leaves an earlier match
            // in place.
            annasMarker = "Stoffladen Anna".equals(((Store) entry.getValue()).getName()) ? entry.getKey() : annasMarker;
        }
        assertEquals(Set.of("Stoffladen Anna", "Kurzwaren Berta"), shown);

        // the map hands a tap on a marker to its marker listener
        finder.getMarkerManager().onMarkerClick(annasMarker);
        StoreInfoFragment panel = finder.storeInfoFragment;
        assertEquals(View.VISIBLE, panel.contentLayout.getVisibility());
        // The panel shows the name in either a long or a short view, and the test reads whichever
        // one is visible.
        TextView name = panel.storeNameLong.getVisibility() == View.VISIBLE ? panel.storeNameLong : panel.storeNameShort;
        assertEquals("Stoffladen Anna", name.getText().toString());

        // Slot 2 starts the store search, and its intent builds the search screen.
        finder.findViewById(R.id.storefinder_slider_buttonbar_button_slot_2_rl).performClick();
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class,
                shadowOf(finder).getNextStartedActivity()).setup().get();
        search.searchField.setText("Kurzw");
        // The result list may change after setText returns, so the test waits until "Kurzw"
        // narrows it to one row.
        AppHost.waitFor(() -> search.resultsList.getAdapter().getCount() == 1);
        shadowOf(search.resultsList).performItemClick(0);
        StoreInfoFragment info = search.storeInfoFragment;
        assertEquals("Kurzwaren Berta", info.store.getName());
        // 09:00-18:30 is the fixture's from 0900 and till 1830, formatted. startsWith leaves room
        // for any text after it.
        assertTrue(info.openingHoursTimesText.getText().toString().startsWith("09:00-18:30"));
        // Tapping the telephone header must start a dial intent from the search screen.
        info.getView().findViewById(R.id.storefinder_storeinfo_tv_store_telephone_header).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(search).getNextStartedActivity().getAction());

        info.heartImage.performClick();
        Intent sent = shadowOf(search.getApplication()).getNextStartedService();
        // Intents are drawn until the one whose syncMode is userEvents. With none left,
        // getNextStartedService gives null and the loop throws.
        while (!"userEvents".equals(sent.getStringExtra("syncMode"))) {
            sent = shadowOf(search.getApplication()).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the handler is called with the
        // drawn intent.
        Robolectric.buildService(SyncIntentService.class).get().onHandleIntent(sent);
        // After sending, no key beginning store_ may be left among SyncManager's pending events.
        assertTrue(SyncManager.getInstance().pendingEvents.keySet().stream().noneMatch(key -> key.startsWith("store_")));
        // The big slot starts the favourites screen from the finder.
        finder.findViewById(R.id.storefinder_slider_buttonbar_button_slot_big_rl).performClick();
        StoreFavoritesActivity favourites = Robolectric.buildActivity(StoreFavoritesActivity.class,
                shadowOf(finder).getNextStartedActivity()).setup().get();
        assertEquals(1, favourites.storeList.size());
        // storeList holds StoreComparator wrappers; the cast reads the store that is wrapped.
        assertEquals("Kurzwaren Berta", ((StoreComparator) favourites.storeList.get(0)).store.getName());

        // The edit text on the info panel starts UpdateStoreActivity from the search screen.
        info.editStoreText.performClick();
        UpdateStoreActivity update = Robolectric.buildActivity(UpdateStoreActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // Only the phone box is ticked, which is why the sent record's R field reads phone;.
        update.phoneCheckBox.setChecked(true);
        update.findViewById(R.id.update_store_next_button).performClick();
        EditStoreActivity edit = Robolectric.buildActivity(EditStoreActivity.class,
                shadowOf(update).getNextStartedActivity()).setup().get();
        edit.phoneEdit.setText("030 123456");
        // The first Next brings up a dialog, and its positive button is pressed.
        edit.findViewById(R.id.edit_store_next_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Next is pressed a second time after the dialog.
        edit.findViewById(R.id.edit_store_next_button).performClick();
        List<String[]> received = AppHost.backend().store().received;
        // The record may reach the backend later, so the test waits for the first one.
        AppHost.waitFor(() -> !received.isEmpty());
        // Only the text after the first colon of the record's second field is compared. S=2
        // matches Berta's store id, and P is the number typed above.
        assertEquals("S=2|R=phone;|P=030 123456|M=0|E=0|C=", received.get(0)[1].substring(received.get(0)[1].indexOf(':') + 1));
    }
}
