/*
 * Runs queued intents on the IntentService worker thread and forwards each one, a null intent
 * included, to SyncSession.handleSyncIntent with the application context; alarm-driven runs arrive
 * tagged with method "AM".
 */
package de.quasania.quasania.syncservice;

import android.app.IntentService;
import android.content.Intent;

import app.account2.SyncSession;

import app.core.PreloadDefaults;

public class SyncIntentService extends IntentService implements PreloadDefaults {

    public SyncIntentService() {
        super(null);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (null != intent && intent.hasExtra("method")) {
            intent.putExtra("method", intent.getStringExtra("method"));
        }
        SyncSession.handleSyncIntent(this.getApplicationContext(), intent);
    }
}
