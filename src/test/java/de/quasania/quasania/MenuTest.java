package de.quasania.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import app.sync.SyncManager;
import backend.StoreAccess;
import de.quasania.quasania.syncservice.SyncIntentService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After a log-in, MainActivity's result handling and the sync it starts hand over to the menu; the projects entry's guard. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void afterLogInMainActivityHandsOverToTheMenu() throws Exception {
        StoreAccess.users(AppHost.backend().store(), 1000);
        AppHost.account("menu_mia", "Stoff2Faden");
        // The launcher start stops at the integrity check (its expected package name is blank); this goes on
        // behind it, where the log-in screen's result comes back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppHost.signIn("menu_mia", "Stoff2Faden");
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "menu_mia"));
        AlertDialog outdated = (AlertDialog) ShadowDialog.getLatestDialog();
        outdated.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> main.progressDialog.isShowing());

        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SyncIntentService service = Robolectric.buildIntentService(SyncIntentService.class, sync).create().get();
        new Thread(() -> service.onHandleIntent(sync)).start();
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.menu_online_ll_projects).performClick();
        // The sync brought what the entry's guard asks for but the photo count: the photo database's name is a
        // blank of PreloadDefaults (keyPrefixP, README), so the entry offers a sync instead of opening the projects.
        assertTrue(SyncManager.getInstance().getUsers().size() >= 1000);
        assertFalse(SyncManager.getInstance().isProjectsLocalTsUnset() || SyncManager.getInstance().isNotesSyncPending());
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && menu.getString(R.string.menu_missing_items_message)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }
}
