package de.quasania.quasania.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.syncservice.SyncIntentService;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Public diaries, browsed by Anna. The input: Berta's published diary items, put into the backend
 * replacement through its own commands (loginUser, then createUpdateProject with pub=1), as her app sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicDiaryJobTest {

    /** A command to the backend replacement from the app of a logged-in user; returns the answer. */
    public static String postAs(String user, String... fields) throws Exception {
        String token = AppHost.post("command", "loginUser", "username", user, "password", "Secret1234").replaceAll(".*~@", "");
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.backend().url()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Publishes a done project of the user as a diary item; returns its public id. */
    static String publish(String user, String id, String name, int type, String patterns) throws Exception {
        return postAs(user, "command", "createUpdateProject", "id", id, "vt", "v1", "name", name, "state", "2",
                "fields", "", "spt", String.valueOf(type), "gc", "1", "sections", "", "patterns", patterns,
                "pub", "1", "sumtxt", "Sewn in a weekend").split("~@")[1];
    }

    /** Anna, signed in and synced as after her log-in, with Berta's diary in the backend; returns the skirt's id. */
    static String annaAndBertasDiary() throws Exception {
        AppHost.account("Berta", "Secret1234");
        AppHost.account("Anna", "Secret1234");
        publish("Berta", "berta0000dress01", "Summer dress", 5, "Bea Patterns~§Sun dress");
        String skirt = publish("Berta", "berta0000skirt01", "Linen skirt", 4, "Ann Designs~§Wrap skirt");
        AppHost.signIn("Anna", "Secret1234");
        Robolectric.buildService(SyncIntentService.class).create().get().onHandleIntent(new Intent().putExtra("method", "MA"));
        return skirt;
    }

    @Test
    public void browsingWithALikeAndAFavourite() throws Exception {
        annaAndBertasDiary();
        PublicSewingDiaryFragment list = Robolectric.buildActivity(PublicSewingDiariesActivity.class).setup().get().diaryFragment;
        AppHost.waitFor(() -> list.sewingItems.size() == 2);
        // the skirt filter narrows the list, also when it follows other filter taps still fetching
        list.filterViewsByType.get(5).performClick();
        list.filterViewsByType.get(5).performClick();
        list.filterViewsByType.get(4).performClick();
        AppHost.waitFor(() -> list.sewingItems.size() == 1 && !list.loadingGuard.get());
        assertEquals("Linen skirt", ((PublicSewingDiaryItem) list.sewingItems.get(0)).getTitle());

        RecyclerView diaries = list.getView().findViewById(R.id.public_sewing_diaries_recycler_view);
        assertTrue(diaries.getHeight() > 0);
        View row = diaries.getChildAt(0);
        row.findViewById(R.id.swipable_diary_item_like).performClick();
        row.findViewById(R.id.swipable_diary_item_favorite).performClick();
        ProjectJobTest.runStartedSyncs();
        String seen = postAs("Anna", "command", "getProjects", "spt", "4");
        assertTrue(seen, seen.contains("\"slik\":1") && seen.contains("\"sfav\":1"));

        PublicSiewingDiaryItemFavoritesActivity favourites =
                Robolectric.buildActivity(PublicSiewingDiaryItemFavoritesActivity.class).setup().get();
        AppHost.waitFor(() -> favourites.favoritesFragment.visibleItems != null && favourites.favoritesFragment.visibleItems.size() == 1);
        assertEquals("Linen skirt", ((PublicSewingDiaryItem) favourites.favoritesFragment.visibleItems.get(0)).getTitle());
    }
}
