// Stands in for the Facebook SDK's shared companion object that the first commit's app/dialog2
// classes name Companion: it serves as the lock of their static maps and builds the URI of a web
// dialog that is not a gaming dialog. The kind and flags passed in are not used.
package app.shared;

import android.net.Uri;
import android.os.Bundle;

import app.dialog2.MagazineConfirmListener;
import network.ServerEndpoints;
import sdk.SdkConfig;

public final class Companion {

    public Companion(int kind, int flags) {
    }

    /** Builds https://AUTHORITY/PREFIX/dialog/ACTION with the parameters as query. */
    public Uri buildUri(Bundle params, String action) {
        return MagazineConfirmListener.buildUri(params, SdkConfig.getAuthority(),
                ServerEndpoints.getPathPrefix() + "/dialog/" + action);
    }
}
