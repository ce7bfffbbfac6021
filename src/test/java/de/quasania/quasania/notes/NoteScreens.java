package de.quasania.quasania.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.syncservice.SyncIntentService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the notes tests share: a signed-in, synced user, the sync service runs and the note screens opened. */
final class NoteScreens {

    /** An account signed in and synced as MainActivity starts the sync service after the log-in. */
    static void signIn(String username) throws Exception {
        AppHost.account(username, "secret123");
        AppHost.signIn(username, "secret123");
        Robolectric.buildIntentService(SyncIntentService.class, new Intent().putExtra("method", "MA"))
                .create().handleIntent();
    }

    /** Runs the sync service for every start that the app asked for (a saved note asks for one). */
    static void runSyncs() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(SyncIntentService.class, started).create().handleIntent();
        }
    }

    /** The note screen that the given screen started, with its first page. */
    static SwipableNotesActivity opened(Activity from) {
        return Robolectric.buildActivity(SwipableNotesActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T> T page(SwipableNotesActivity screen) {
        return (T) ((app.views.FragmentListPagerAdapter) screen.viewPager.getAdapter()).getItem(0);
    }

    /** Taps the list's row at the given position. */
    static void tapRow(NoteListFragment list, int position) {
        ListView rows = list.devicesListView;
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
    }

    /** Closes the note screen; the list's screen comes back to the front. */
    static void back(SwipableNotesActivity screen, ActivityController<?> lists) {
        screen.finish();
        lists.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
