/*
 * Hosts the shared SyncAdapter for the sync framework: onCreate builds it once under a lock, and
 * onBind hands out its binder.
 */
package de.quasania.quasania.syncservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.PreloadDefaults;

public class SyncFrameworkService extends Service implements PreloadDefaults {

    public static final Object lock = new Object();
    public static SyncAdapter syncAdapter = null;

    @Override
    public final void onCreate() {
        // The lock keeps two service instances from each creating an adapter; later onCreate calls
        // reuse the static instance.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
