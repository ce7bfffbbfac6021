package de.quasania.quasania.storefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.quasania.quasania.AppHost;
import app.storefinder.ui.StoreComparator;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderTest;
import java.util.HashSet;
import java.util.Set;
import map.cluster.MapMarkerItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import rendering.ClusterView;

/** The finder shows the backend's stores; search finds one, its info shows its hours, and a favourite is listed. */
@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {

    /** A store as the store sync sends it, open Mondays 9:00 to 18:30. */
    static JsonObject store(int id, String name, String flags) {
        return JsonParser.parseString("{\"@attributes\":{\"id\":" + id + ",\"active\":\"1\",\"lat\":\"52.5" + id
                + "\",\"lng\":\"13.40\",\"name\":\"" + name + "\",\"address\":\"Hauptstr. " + id + "\",\"zip\":\"10115\","
                + "\"city\":\"Berlin\",\"country\":\"DE\",\"flags\":\"" + flags + "\"},\"openingHours\":{\"open\":"
                + "{\"@attributes\":{\"day\":\"0\",\"from\":\"0900\",\"till\":\"1830\"}}}}").getAsJsonObject();
    }

    @Test
    public void findSearchAndFavourAStore() throws Exception {
        AppHost.backend().store().stores.put(1, store(1, "Stoffladen Anna", "F"));
        AppHost.backend().store().stores.put(2, store(2, "Kurzwaren Berta", "HC"));
        MarketFinderTest.startBehindTheCheck();

        StoreFinderActivity finder = Robolectric.buildActivity(StoreFinderActivity.class, new Intent()).setup().get();
        AppHost.waitFor(() -> finder.googleMap != null);
        Set<String> shown = new HashSet<>();
        for (MapMarkerItem item : ((ClusterView) finder.getMarkerManager().strategy).clusterData.markerItems.values()) {
            shown.add(((Store) item).getName());
        }
        assertEquals(Set.of("Stoffladen Anna", "Kurzwaren Berta"), shown);

        finder.findViewById(R.id.storefinder_slider_buttonbar_button_slot_2_rl).performClick();
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class,
                shadowOf(finder).getNextStartedActivity()).setup().get();
        search.searchField.setText("Kurzw");
        AppHost.waitFor(() -> search.resultsList.getAdapter().getCount() == 1);
        shadowOf(search.resultsList).performItemClick(0);
        StoreInfoFragment info = search.storeInfoFragment;
        assertEquals("Kurzwaren Berta", info.store.getName());
        assertTrue(info.openingHoursTimesText.getText().toString().startsWith("09:00-18:30"));

        info.heartImage.performClick();
        finder.findViewById(R.id.storefinder_slider_buttonbar_button_slot_big_rl).performClick();
        StoreFavoritesActivity favourites = Robolectric.buildActivity(StoreFavoritesActivity.class,
                shadowOf(finder).getNextStartedActivity()).setup().get();
        assertEquals(1, favourites.storeList.size());
        assertEquals("Kurzwaren Berta", ((StoreComparator) favourites.storeList.get(0)).store.getName());
    }
}
