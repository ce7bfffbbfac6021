// Stands in for Play services' list of location API features that a service may offer.
package locationfeatures;

import com.google.android.gms.common.Feature;

public final class LocationFeatures {
    public static final Feature lastLocationWithRequest = new Feature("get_last_location_with_request", 1L);

    private LocationFeatures() {
    }
}
