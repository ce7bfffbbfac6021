/*
 * Seeds the backend with two fabrics notes in one folder, signs in and syncs, then opens the
 * supplies list. Its fabrics tab must show a single row named after the folder, and tapping that
 * row must list the folder's two notes by name.
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.messaging.ChatRoundTripTest;
import de.quasania.quasania.projects.PublicDiaryJobTest;
import de.quasania.quasania.syncservice.SyncIntentService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fabrics kept in a folder show in the supplies list as the folder's row, which opens to them. */
@RunWith(RobolectricTestRunner.class)
public class NoteFolderTest {

    @Test
    public void fabricsInAFolderShowAsTheFolder() throws Exception {
        AppHost.account("Greta", "Secret1234");
        // Both notes are posted before sign-in, so they reach the device only through the sync.
        for (String id : new String[] {"greta000linen001", "greta000linen002"}) {
            // Each name ends with the id's character at index 15, its last one, so
            // "greta000linen001" gives "Linen 1" and "greta000linen002" gives "Linen 2".
            PublicDiaryJobTest.postAs("Greta", "command", "createUpdateNote", "id", id, "vt", "v1", "type", "4",
                    "name", "Linen " + id.charAt(15), "fields", "", "dir", "Sommerstoffe");
        }
        AppHost.signIn("Greta", "Secret1234");
        // Runs the sync on the test thread before the list screen opens, so the list is built from
        // the synced notes.
        Robolectric.buildIntentService(SyncIntentService.class, new Intent().putExtra("method", "MA")).create().handleIntent();

        SewingSuppliesActivity lists = Robolectric.buildActivity(SewingSuppliesActivity.class, new Intent()).setup().get();
        NoteListFragment fabrics = lists.fragmentsByPosition.get(0);
        assertEquals(1, fabrics.devicesListView.getAdapter().getCount());
        assertEquals("Sommerstoffe", ChatRoundTripTest.texts(
                fabrics.devicesListView.getAdapter().getView(0, null, fabrics.devicesListView)).get(0));

        NoteScreens.tapRow(fabrics, 0);
        // below the row that leads back up, the folder's two fabrics
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the row leading back up, and takes the first text of each row as its
        // name.
        for (int i = 1; i < fabrics.devicesListView.getAdapter().getCount(); i++) {
            rows.add(ChatRoundTripTest.texts(fabrics.devicesListView.getAdapter().getView(i, null, fabrics.devicesListView)).get(0));
        }
        assertEquals(List.of("Linen 1", "Linen 2"), rows);
    }
}
