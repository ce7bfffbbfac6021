package app.net;

import java.util.List;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

import app.sync.ProgressListener;
import billing.BillingResult;
import billing.QueryResponseListener;

/**
 * Upload progress listener for the requests whose progress no screen shows; kind tells which
 * request it belongs to. The menu also uses it where no answer is needed: kind 1 receives the
 * result of the notification permission request, kind 10 the purchase updates of the billing
 * client that checks the stored purchase (no purchase flow is started there). The settings use
 * kind 11 for the map filter switch, whose new value is simply kept.
 */
public final class EntityConfig implements ProgressListener, ActivityResultCallback, QueryResponseListener,
        Preference.OnPreferenceChangeListener {

    public final int kind;

    public EntityConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public void onProgress(float progressValue) {
        // nobody waits for the progress of these requests
    }

    @Override
    public void onActivityResult(Object result) {
        // the menu goes on whether or not notifications were allowed
    }

    @Override
    public void onQueryResponse(BillingResult result, List productList) {
        // the purchase check starts no purchase flow, so there is nothing to update
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // the switch stores its new value itself
        return true;
    }
}
