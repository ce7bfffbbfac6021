// Stands in for the Google Maps SDK initializer. Map rendering is not available here, so
// initializing does nothing.
package app.maps;

import android.content.Context;

public class MapsInit {
    public static int initialize(Context context) {
        return 0;
    }
}
