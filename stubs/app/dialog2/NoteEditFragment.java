// Stands in for the Facebook SDK's callback of one staging upload, which the first commit's
// AsyncActionTask names NoteEditFragment: it puts the staged URI, or the error, into the task's
// slot for that media entry and counts the task's latch down.
package app.dialog2;

import com.facebook.FacebookException;

import java.util.concurrent.CountDownLatch;

import network.RequestTask;

import org.json.JSONObject;

public final class NoteEditFragment implements RequestTask.Callback {

    private final String[] mediaUrls;
    private final int index;
    private final AsyncActionTask task;
    private final CountDownLatch latch;

    public NoteEditFragment(String[] mediaUrls, int index, AsyncActionTask task, CountDownLatch latch) {
        this.mediaUrls = mediaUrls;
        this.index = index;
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onCompleted(JSONObject response, FacebookException error) {
        try {
            if (error != null) {
                ((Exception[]) task.extra)[index] = error;
            } else if (response == null || !response.has("uri")) {
                ((Exception[]) task.extra)[index] = new FacebookException("Error staging photo.");
            } else {
                mediaUrls[index] = response.optString("uri");
            }
        } catch (Exception e) {
            ((Exception[]) task.extra)[index] = e;
        } finally {
            latch.countDown();
        }
    }
}
