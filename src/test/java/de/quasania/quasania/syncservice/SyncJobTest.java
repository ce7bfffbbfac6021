/*
 * Signs in as Garn with Stoff also registered, starts the sync job service by hand and checks that
 * Stoff then appears among SyncManager's users.
 */
package de.quasania.quasania.syncservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.sync.SyncManager;
import de.quasania.quasania.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scheduler's sync job (SyncJobService, as SyncServiceStarter schedules it) reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Test
    public void syncJobBringsTheOtherUsers() throws Exception {
        AppHost.account("Stoff", "Ballen123!");
        AppHost.account("Garn", "Wolle123!");
        AppHost.signIn("Garn", "Wolle123!");
        assertFalse(SyncAdapterTest.knowsStoff());

        SyncJobService job = Robolectric.buildService(SyncJobService.class).create().get();
        // onStartJob gets null parameters. It must return true, which under the JobService
        // contract means the work goes on after the call, so the test waits until the shadow
        // reports that jobFinished was called.
        assertTrue(job.onStartJob(null));
        AppHost.waitFor(() -> shadowOf(job).getIsJobFinished());
        assertTrue(SyncAdapterTest.knowsStoff());
    }
}
