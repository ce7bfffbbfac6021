// Stands in for the Facebook SDK's request that runs in the background (GraphRequestAsyncTask).
// Sign-in is not available here, so a request has no server to reach: once started it reports an
// error to its callback, on the main thread, unless it was cancelled first.
package network;

import android.os.AsyncTask;

import com.facebook.FacebookException;

import org.json.JSONObject;

public final class RequestTask extends AsyncTask<Void, Void, FacebookException> {

    /** Receives the answer of a request: its JSON on success, else the error. */
    public interface Callback {
        void onCompleted(JSONObject response, FacebookException error);
    }

    private final String failure;
    private final Callback callback;

    public RequestTask(String failure, Callback callback) {
        this.failure = failure;
        this.callback = callback;
    }

    /** Starts the request and returns it, so that it can be cancelled. */
    public RequestTask executeAsync() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected FacebookException doInBackground(Void... params) {
        return new FacebookException(failure);
    }

    @Override
    protected void onPostExecute(FacebookException error) {
        if (callback != null) {
            callback.onCompleted(null, error);
        }
    }
}
