// Stand-in for the Facebook SDK's web dialog (com.facebook.internal.WebDialog), which the first
// commit's app/dialog2 classes name CancelableDialog. It shows no web content: the members that
// those classes call keep their state, and an error is handed to the completion callback.
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.facebook.FacebookException;

public class CancelableDialog extends Dialog {

    /** Progress shown while media are staged; dismissed by the staging task. */
    public Dialog progressDialog;

    /** Icon that closes the dialog; its width sets the content margin. */
    public ImageView closeImage;

    /** Address of the dialog's page, set once the media are staged. */
    public String url;

    /** Receives the outcome once, on error or on cancel. */
    public CompletionCallback onCompleteListener;

    private boolean completed;

    public CancelableDialog(Context context) {
        super(context);
    }

    public void setUpContent(int margin) {
    }

    /** Reports the error to the callback once and closes the dialog. */
    public void handleError(Throwable error) {
        if (!completed && onCompleteListener != null) {
            completed = true;
            FacebookException exception = error instanceof FacebookException
                    ? (FacebookException) error : new FacebookException(String.valueOf(error));
            onCompleteListener.onComplete(null, exception);
        }
        dismiss();
    }

    @Override
    public void cancel() {
        handleError(new FacebookException("User canceled"));
    }
}
