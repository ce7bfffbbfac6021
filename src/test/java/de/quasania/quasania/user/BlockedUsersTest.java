/*
 * Each block or unblock is followed by sendEvents, which hands the queued user events to
 * SyncIntentService before the list is read. Berta is blocked through the chat's report button and
 * Carla directly in the backend store. Both are then unblocked from the list's rows, one after the
 * other, and a freshly opened list is checked to be empty.
 */
package de.quasania.quasania.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import backend.StoreAccess;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatRoundTripTest;
import de.quasania.quasania.settings.SettingSwitchTest;
import de.quasania.quasania.settings.SettingsActivity;
import de.quasania.quasania.syncservice.SyncIntentService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user blocked from the chat shows in the settings' blocked-users list, which every user reaches, and is unblocked there. */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersTest {

    /** Sends the queued events as the sync service that the app started does. */
    private static void sendEvents() {
        // Idling the main looper first lets work posted by the click run before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent events = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other started services up to the userEvents one. With none left, the intent is
        // null and the loop throws.
        while (!"userEvents".equals(events.getStringExtra("syncMode"))) {
            events = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric runs no started service by itself, so the service is created and its handler
        // is called with that intent.
        Robolectric.buildService(SyncIntentService.class, events).create().get().onHandleIntent(events);
    }

    /** The blocked-users list, opened from the settings (a user outside the German-speaking countries). */
    private static UserListFragment blockedUsers() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The setting is tapped by its key, and the overlay it starts is built from the resulting
        // intent.
        SettingSwitchTest.tap(settings, "chatBlockedUsers");
        UserListOverlayActivity overlay = Robolectric.buildActivity(UserListOverlayActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The list fragment sits in the overlay's content view.
        UserListFragment list = (UserListFragment) overlay.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The adapter may be set after setup() returns, so the test waits for it.
        AppHost.waitFor(() -> list.adapter != null);
        return list;
    }

    @Test
    public void blockFromTheChatAndUnblockInTheList() throws Exception {
        AppHost.account("anna", "Secret123!");
        AppHost.account("berta", "Secret123!");
        AppHost.account("carla", "Secret123!");
        AppHost.signIn("anna", "Secret123!");
        ChatRoundTripTest.sync();
        int berta = ChatRoundTripTest.userId("berta");

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", berta)).setup().get();
        // The report button, once its dialog is confirmed, queues Berta's block; the block reaches
        // the backend only with sendEvents.
        chat.findViewById(R.id.chat_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sendEvents();
        // Carla was blocked three days earlier.
        StoreAccess.block(AppHost.backend().store(), "anna", ChatRoundTripTest.userId("carla"), System.currentTimeMillis() / 1000L - 3 * 86400L);

        UserListFragment list = blockedUsers();
        // Two rows: Berta from the chat and Carla from the store.
        assertEquals(2, list.adapter.getCount());
        // Berta's row comes first, and the first text in a row is the user's name.
        assertEquals("berta", ChatRoundTripTest.texts(list.adapter.getView(0, null, list.listView)).get(0));
        // Carla's texts are saved before Berta is unblocked, for the comparison below.
        List<String> carlaRow = ChatRoundTripTest.texts(list.adapter.getView(1, null, list.listView));

        // A row's message button, once confirmed, unblocks the user in that row.
        list.adapter.getView(0, null, list.listView).findViewById(R.id.user_favorite_item_buttons_message).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sendEvents();
        // The same fragment now holds one row without being reopened.
        assertEquals(1, list.adapter.getCount());
        // The remaining row keeps Carla's own block date.
        assertEquals(carlaRow, ChatRoundTripTest.texts(list.adapter.getView(0, null, list.listView)));

        // Row 0 is now Carla's, and the same button and confirmation unblock her.
        list.adapter.getView(0, null, list.listView).findViewById(R.id.user_favorite_item_buttons_message).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sendEvents();
        assertEquals(0, list.adapter.getCount());

        // A newly opened list is empty too, not just the old adapter.
        assertEquals(0, blockedUsers().adapter.getCount());
    }
}
