// Stands in for Play services' feature list of the client telemetry API.
package features;

import com.google.android.gms.common.Feature;

public final class Features {
    public static final Feature TELEMETRY = new Feature("CLIENT_TELEMETRY", 1L);
    public static final Feature[] ALL = {TELEMETRY};

    private Features() {
    }
}
