// Stands in for the Google Maps SDK initializer. Map rendering is not available here, so
// initializing only notes that it ran.
package app.maps;

import android.content.Context;

public class MapsInit {
    public static boolean initialized;

    public static int initialize(Context context) {
        initialized = true;
        return 0;
    }
}
