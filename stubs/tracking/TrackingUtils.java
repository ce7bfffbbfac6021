// Stands in for the Facebook SDK's tracking helpers: the device's advertising identifiers and the
// processing of a tracked view. There is no advertising id on this device and no event is sent.
package tracking;

import android.content.Context;
import android.view.View;

public final class TrackingUtils {
    public interface Identifiers {
        String identifier();
    }

    private TrackingUtils() {
    }

    public static Identifiers identifiersFor(Context context) {
        return null;
    }

    public static void processView(View view, View rootView, String activityName) {
    }
}
