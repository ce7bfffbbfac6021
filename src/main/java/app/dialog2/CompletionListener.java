package app.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;

import app.checks.ComparisonUtils;

/**
 * Handles the completion of a dialog for a `ChatAdapter`.
 *
 * In mode 0 the result is handed to the owner; in any other mode it is returned
 * as the result of the owner's activity, which is then finished.
 */
public final class CompletionListener implements CompletionCallback {
    public final ChatAdapter owner;
    public final int mode;

    /**
     * Constructor to initialize a new instance of `CompletionListener`.
     *
     * @param owner The `ChatAdapter` instance associated with the listener.
     * @param mode  The mode of operation for this listener, determining how the result will be handled.
     */
    public CompletionListener(ChatAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Called when the dialog completes.
     *
     * This method handles the result based on the current mode set during initialization.
     *
     * @param params The data returned from the dialog.
     * @param error  The error, if one occurred.
     */
    @Override
    public final void onComplete(Bundle params, FacebookException error) {
        switch (this.mode) {
            case 0:
                // Hand the result to the owner
                int i = ChatAdapter.DEFAULT_VALUE;
                // Throws if the listener was created without an owner.
                ComparisonUtils.checkParameterNotNull(owner, "this$0");
                owner.onDialogComplete(params, error);
                break;
            default:
                // Return the result to the activity and finish it
                int j = ChatAdapter.DEFAULT_VALUE;
                ComparisonUtils.checkParameterNotNull(owner, "this$0");
                // When getActivity() returns null, the result is dropped and nothing is finished.
                Activity activity = owner.getActivity();
                if (activity != null) { // Return a result
                    Intent data = new Intent();
                    Object bundle= params;
                    // Null params are replaced by an empty bundle before being put into the result
                    // Intent.
                    Bundle bundleCopy = new Bundle();
                    if (params == null) {
                        bundle = bundleCopy;
                    }
                    data.putExtras((Bundle)bundle);
                // The error argument is not used in this branch, so the activity always gets
                // RESULT_OK.
                int resultCode = Activity.RESULT_OK;
                    activity.setResult(resultCode, data);
                    activity.finish();
                }
        }
    }

}
