/*
 * Bridges the Android sync framework to the app's sync session: each sync the framework runs
 * becomes an Intent tagged with method "SF" and is passed to SyncSession.handleSyncIntent, the
 * same entry point SyncIntentService uses.
 */
package de.quasania.quasania.syncservice;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import app.account2.SyncSession;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

public final class SyncAdapter extends AbstractThreadedSyncAdapter implements PreloadDefaults {

    public final Context context;

    public SyncAdapter(Context context) {
        super(context, true);
        this.context = context;
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority,
        ContentProviderClient provider, SyncResult syncResult) {
        try {
            Intent intent = new Intent();
            //"SF": sync requested by the sync framework
            intent.putExtra("method", "SF");
            SyncSession.handleSyncIntent(context, intent);
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }
}
