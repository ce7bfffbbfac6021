// Stands in for androidx.core's HandlerCompat (only the members the project calls).
package androidx.core.os;

import android.os.Handler;
import android.os.Looper;

public final class HandlerCompat {
    private HandlerCompat() {
    }

    /**
     * A handler whose messages are not held back behind the display's sync barriers.
     */
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
