/*
 * Fills the backend's market store, runs the app's start steps behind its integrity check, and
 * checks the market finder. Coming markets must be listed in date order with the past one left
 * out, a market's map must centre on its coordinates, and a market marked favourite must show
 * among the favourites. A second test checks that the distance filter dialog stays open, with the
 * days filter off, when its days field is emptied. startBehindTheCheck must run before any finder
 * is built; the location chooser's test uses it too.
 */
package de.quasania.quasania.marketfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.auth.BackgroundTask2;
import app.core.CurrencyPreloader;
import app.sync.SyncManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.locationchooser.ShowOnMapActivity;
import de.quasania.quasania.syncservice.SyncIntentService;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The market list shows the backend's coming markets by date; a market's place shows on the map, and a
 * favourite shows among the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketFinderTest {

    /**
     * What MainActivity's start does behind its integrity check, for a new user of the blank country (the
     * only one that matches the blank list of supported countries): the marker preload, then the sync.
     */
    public static void startBehindTheCheck() throws Exception {
        // The account must exist and be signed in before the country is set and the sync runs.
        AppHost.account("Anna", "secret12");
        AppHost.signIn("Anna", "secret12");
        SyncManager.getInstance().changeCountry("");
        CurrencyPreloader preloader = CurrencyPreloader.getInstance();
        // A new task is assigned each time, because an AsyncTask can be executed only once.
        preloader.preloadTask = new BackgroundTask2(preloader, 0);
        // The thread pool executor runs the preload in parallel instead of queuing it behind
        // serial tasks.
        preloader.preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CurrencyPreloader[] {preloader});
        // onHandleIntent is called directly on the calling thread, so the sync has completed when
        // this method returns.
        Robolectric.buildService(SyncIntentService.class).get().onHandleIntent(new Intent().putExtra("method", "MA"));
    }

    /** A market as the market sync sends it, in so many days. */
    private static JsonObject market(int id, int group, String name, int inDays) {
        // The day is now plus inDays in the local zone, formatted yyyyMMdd, so 3 gives a date
        // three days ahead and -2 a date already past. The L keeps the product a long: in int
        // arithmetic, inDays * 86400000 overflows once inDays reaches 25, since 25 × 86400000 =
        // 2,160,000,000.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + inDays * 86400000L));
        // day goes into the JSON unquoted, so it parses as a number while the neighbouring fields
        // are strings.
        return JsonParser.parseString("{\"@attributes\":{\"id\":" + id + ",\"group\":" + group + ",\"active\":\"1\","
                + "\"lat\":\"52.5\",\"lng\":\"13.4\",\"name\":\"" + name + "\",\"zip\":\"10115\",\"city\":\"Berlin\","
                + "\"country\":\"DE\",\"day\":" + day + ",\"from\":\"1000\",\"till\":\"1700\"}}").getAsJsonObject();
    }

    @Test
    public void marketsListByDateShowOnTheMapAndAFavouriteIsListed() throws Exception {
        // The markets are stored late-first, so the list's order must come from their dates and
        // not from insertion order.
        AppHost.backend().store().markets.put(1, market(1, 7, "Late market", 20));
        AppHost.backend().store().markets.put(2, market(2, 8, "Early market", 3));
        AppHost.backend().store().markets.put(3, market(3, 8, "Past market", -2));
        startBehindTheCheck();

        MarketFinderActivity finder = Robolectric.buildActivity(MarketFinderActivity.class, new Intent()).setup().get();
        ListView list = finder.marketListView;
        // Two of the three markets: the one two days past is not listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Early market", ((Market) list.getAdapter().getItem(0)).getName());
        assertEquals("Late market", ((Market) list.getAdapter().getItem(1)).getName());

        // Position 1 is the later market, the one marked favourite below and expected in the
        // favourites.
        shadowOf(list).performItemClick(1);
        finder.marketInfoFragment.showOnMapView.performClick();
        ShowOnMapActivity map = Robolectric.buildActivity(ShowOnMapActivity.class,
                shadowOf(finder).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper has run, the map screen must still be open with its camera on the
        // market's 52.5, 13.4.
        assertFalse(map.isFinishing());
        assertEquals(new LatLng(52.5, 13.4), map.map.getCameraPosition().target);

        finder.marketInfoFragment.heartView.performClick();
        // The big slot button opens the favourites, built from the intent it starts.
        finder.findViewById(R.id.marketfinder_slider_buttonbar_button_slot_big_img).performClick();
        Intent next = shadowOf(finder).getNextStartedActivity();
        MarketFavoritesActivity favourites = Robolectric.buildActivity(MarketFavoritesActivity.class, next).setup().get();
        assertEquals(1, favourites.markets.size());
        assertEquals("Late market", ((Market) favourites.markets.get(0)).getName());
    }

    @Test
    public void anEmptiedDaysFieldKeepsTheFilterDialogOpen() throws Exception {
        startBehindTheCheck();
        // A home position is stored first, so the distance filter dialog has one to work from.
        SyncManager.getInstance().putPrefForUser(52.5f, "us_userHomeLat");
        SyncManager.getInstance().putPrefForUser(13.4f, "us_userHomeLng");
        MarketFinderActivity finder = Robolectric.buildActivity(MarketFinderActivity.class, new Intent()).setup().get();
        finder.showDistanceFilterDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.market_finder_filter_days_checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.market_finder_filter_days_input)).setText("");
        // With the checkbox on and the days field empty, the positive button must leave the dialog
        // showing and the days-filter preference false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(SyncManager.getInstance().getBooleanPref("us_fabricsMarketDaysFilter", false));
    }
}
