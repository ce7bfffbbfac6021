package app.dialog2;

import com.facebook.FacebookException;

import org.json.JSONObject;

/**
 * A callback that receives either a JSON result or a Facebook error.
 */
public interface ResultCallback {

    /**
     * Called with the result.
     *
     * @param result A {@link JSONObject} containing the result.
     */
    void onSuccess(JSONObject result);

    /**
     * Called when an error occurred.
     *
     * @param error The {@link FacebookException} describing the error.
     */
    void onError(FacebookException error);
}
