package app.dialog2;

import android.content.Intent;

import java.util.HashMap;

import com.facebook.CallbackManager;
import app.shared.Companion;

/**
 * {@code CallbackManagerImpl} is an implementation of the {@link CallbackManager} interface.
 * It dispatches activity results to the handlers registered for their request codes,
 * looking first at the handlers of this instance and then at the static ones.
 */
public final class CallbackManagerImpl implements CallbackManager {

    /**
     * A map of handlers associated with specific request codes for handling activity results.
     * This map holds the handlers of this instance.
     */
    public final HashMap callbacks = new HashMap();

    /**
     * A static map of handlers associated with specific request codes.
     */
    public static final HashMap staticCallbacks = new HashMap();

    /**
     * A lock object used for synchronizing access to the static callbacks map.
     */
    public static final Companion requestCodeLock = new Companion(4, 0);

    /**
     * Handles the result of an activity by invoking the corresponding handler.
     * It checks instance-specific and static handlers for the appropriate one.
     *
     * @param requestCode The request code associated with the activity result.
     * @param resultCode  The result code of the activity.
     * @param data        An intent with additional data returned from the activity.
     * @return true if the request code was handled by a handler, false otherwise.
     */
    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers of this instance win over static handlers for the same request code. The
        // instance map is read without the lock.
        ActivityResultHandler callback = (ActivityResultHandler) callbacks.get(requestCode);
        if (callback != null) {
            callback.handleResult(data, resultCode);
            return true;
        } else {
            // Only the static lookup holds the lock. The handler is called after the lock is
            // released.
            Object obj = requestCodeLock;
            synchronized (obj) {
                callback = (ActivityResultHandler) staticCallbacks.get(requestCode);
            }
            // Returning false signals that no handler for this request code exists on this
            // instance or in the static map.
            if (callback == null) {
                return false;
            } else {
                callback.handleResult(data, resultCode);
                return true;
            }
        }
    }
}
