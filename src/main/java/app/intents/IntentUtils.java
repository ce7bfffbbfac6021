package app.intents;

import android.content.Context;
import android.content.Intent;

/**
 * Checks on intents before they are started.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Whether an installed activity can handle the intent, so that starting it will not fail.
     */
    public static boolean canResolve(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
