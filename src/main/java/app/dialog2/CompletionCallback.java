package app.dialog2;

import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * A callback interface used to handle the completion of a dialog.
 */
public interface CompletionCallback {
    /**
     * Callback method invoked when the dialog has completed.
     *
     * @param results A Bundle containing the results, if available.
     * @param error   A FacebookException containing details about an error, if one occurred.
     */
    void onComplete(Bundle results, FacebookException error);
}
