/*
 * Signs in as Garn with Stoff also registered and runs one sync by hand through the adapter's
 * binder, as the platform would. It then checks that Stoff has joined the users SyncManager holds.
 */
package de.quasania.quasania.syncservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import app.sync.SyncManager;
import de.quasania.quasania.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/** A sync that the framework starts through SyncFrameworkService and its SyncAdapter reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    /**
     * Shared with SyncJobTest: true once any user in SyncManager has the username Stoff.
     */
    static boolean knowsStoff() {
        return SyncManager.getInstance().getUsers().values().stream().anyMatch(u -> "Stoff".equals(u.getUsername()));
    }

    @Test
    public void frameworkSyncBringsTheOtherUsers() throws Exception {
        AppHost.account("Stoff", "Ballen123!");
        AppHost.account("Garn", "Wolle123!");
        Account account = AppHost.signIn("Garn", "Wolle123!");
        // Stoff is unknown before the sync, so the later check shows that the sync brought it.
        assertFalse(knowsStoff());

        // as the framework does, from the system's uid: bind the service, start a sync of the adapter's
        // authority, wait for its end
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // onBind gets the action that the sync framework binds with, and the binder it returns is
        // wrapped as ISyncAdapter below.
        IBinder binder = Robolectric.buildService(SyncFrameworkService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        // A one-slot array, so that the anonymous callback can store the result.
        SyncResult[] finished = new SyncResult[1];
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, "de.quasania.content", account, new Bundle());
        // onFinished may come after startSync returns, so the test waits for it.
        AppHost.waitFor(() -> finished[0] != null);

        // The sync must end without a database error before the user check means anything.
        assertFalse(finished[0].databaseError);
        assertTrue(knowsStoff());
    }
}
