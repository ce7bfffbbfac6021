// Stands in for the Facebook SDK's URI helper that the first commit's app/dialog2 classes name
// MagazineConfirmListener: builds an https URI from an authority, a path and a Bundle of query
// parameters.
package app.dialog2;

import android.net.Uri;
import android.os.Bundle;

public final class MagazineConfirmListener {

    private MagazineConfirmListener() {
    }

    /** Each non-null value of params becomes a query parameter, as its string form. */
    public static Uri buildUri(Bundle params, String authority, String path) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(authority).path(path);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, value.toString());
                }
            }
        }
        return builder.build();
    }
}
