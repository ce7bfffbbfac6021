package ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Reads the per-file bundles of a Dropbox chooser result (kind 28). Each bundle holds a file's
 * "uri" and "name"; a result without them gives an empty array.
 */
public final class ResultBundles {
    public static final String EXTRA_RESULTS = "EXTRA_CHOOSER_RESULTS";

    public final int kind;
    public final Intent data;

    public ResultBundles(int kind, Intent data) {
        this.kind = kind;
        this.data = data;
    }

    public final Bundle[] getBundles() {
        Parcelable[] results = data == null ? null : data.getParcelableArrayExtra(EXTRA_RESULTS);
        if (results == null) {
            return new Bundle[0];
        }
        Bundle[] bundles = new Bundle[results.length];
        for (int i = 0; i < results.length; i++) {
            bundles[i] = (Bundle) results[i];
        }
        return bundles;
    }
}
