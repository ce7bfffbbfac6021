// Stands in for Play services' precondition checks, which the first commit names
// checks.StateChecks.
package checks;

import android.os.Handler;
import android.os.Looper;

public final class StateChecks {

    private StateChecks() {
    }

    /** Fails unless called on handler's thread. */
    public static void checkHandlerThread(Handler handler) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }
}
