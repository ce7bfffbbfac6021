/*
 * Opens the signed-in user's own profile by passing that user's id, edits the shown name and
 * teaser, and saves with the same pencil. The restarted profile is then built from the intent the
 * first one started.
 */
package de.quasania.quasania.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.sync.SyncManager;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.messaging.ChatRoundTripTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pencil on one's own profile edits it; saving restarts the profile, which shows the new name and teaser. */
@RunWith(RobolectricTestRunner.class)
public class EditOwnProfileTest {

    @Test
    public void savedNameAndTeaserShowWhenReopened() throws Exception {
        AppHost.account("anna", "Secret123!");
        AppHost.signIn("anna", "Secret123!");
        ChatRoundTripTest.sync();
        // The id is taken from SyncManager after the sync; passing it opens the user's own
        // profile.
        int anna = SyncManager.getInstance().getCurrentUser().getUserId();

        UserAccountActivity profile = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent().putExtra("userId", anna)).setup().get();
        AppHost.waitFor(() -> profile.profileLoaded);
        // The first pencil click starts editing; the second click saves.
        profile.editPencilView.performClick();
        profile.profileFragment.shownNameEdit.setText("Anna Sews");
        profile.profileFragment.lovesSewingEdit.setText("Dresses for summer");
        profile.editPencilView.performClick();
        // Saving finishes the activity, possibly later, so the test waits for that before taking
        // the next started activity.
        AppHost.waitFor(profile::isFinishing);

        UserAccountActivity reopened = Robolectric.buildActivity(UserAccountActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> reopened.profileLoaded);
        assertEquals("Anna Sews", reopened.shownNameView.getText().toString());
        assertEquals("Dresses for summer", reopened.profileFragment.lovesSewingText.getText().toString());
        // SyncManager's current user must carry the new name as well as the screen.
        assertEquals("Anna Sews", SyncManager.getInstance().getCurrentUser().getShownName());
    }
}
