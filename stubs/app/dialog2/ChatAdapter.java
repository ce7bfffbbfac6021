// Stand-in for the Facebook SDK's dialog fragment that hosts its web dialogs
// (com.facebook.internal.FacebookDialogFragment), which the first commit's CompletionListener
// names ChatAdapter. It shows no web content; a completed dialog hands its result to the hosting
// activity and closes it.
package app.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookException;

public class ChatAdapter extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;

    /** Passes the outcome to the activity: the values on success, a cancel on error. */
    public void onDialogComplete(Bundle values, FacebookException error) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        if (values != null) {
            data.putExtras(values);
        }
        activity.setResult(error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        activity.finish();
    }
}
