package de.quasania.quasania.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.messaging.ChatRoundTripTest;
import de.quasania.quasania.syncservice.SyncIntentService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heart on B's profile makes B A's favourite: in A's list of favourites and, from the backend, in B's list of those who favour B. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteUserTest {

    /** The shown name in the one row that the list shows. */
    private static String shown(UserListFragment list) {
        assertEquals(1, list.adapter.getCount());
        return ChatRoundTripTest.texts(list.adapter.getView(0, null, list.listView)).get(0);
    }

    @Test
    public void heartOnAProfileFavoursTheUser() throws Exception {
        AppHost.account("anna", "Secret123!");
        AppHost.account("berta", "Secret123!");
        AppHost.signIn("anna", "Secret123!");
        ChatRoundTripTest.sync();
        int berta = ChatRoundTripTest.userId("berta");

        UserAccountActivity profile = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent().putExtra("userId", berta)).setup().get();
        AppHost.waitFor(() -> profile.profileLoaded);
        profile.favoriteView.performClick();
        // The favourite goes out as a queued event, sent by the sync service that the click starts.
        Intent events = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SyncIntentService.class, events).create().get().onHandleIntent(events);

        UserListActivity annas = Robolectric.buildActivity(UserListActivity.class).setup().get();
        assertEquals("berta", shown(annas.loveOutFragment));

        ChatRoundTripTest.switchTo("berta");
        UserListActivity bertas = Robolectric.buildActivity(UserListActivity.class).setup().get();
        AppHost.waitFor(() -> bertas.loveInFragment.adapter != null);
        assertEquals("anna", shown(bertas.loveInFragment));
    }
}
