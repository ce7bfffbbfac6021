package app.dialog2;

import android.content.Intent;

/**
 * Interface for handling the result of an activity.
 * This interface defines a method for processing the result data returned from an activity.
 */
public interface ActivityResultHandler {
    /**
     * Handles the result of an activity.
     *
     * @param data       The `Intent` returned by the activity, containing the result data.
     * @param resultCode The result code that indicates the outcome of the activity.
     */
    void handleResult(Intent data, int resultCode);
}
