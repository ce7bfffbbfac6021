package base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.quasania.quasania.locationchooser.DelayAutoCompleteTextView;

/**
 * Main-thread handler of a view, chosen by kind. Kind 6 belongs to DelayAutoCompleteTextView:
 * message 100 carries the text that stayed unchanged for the delay and runs the view's real
 * filtering on it.
 */
public final class DialogClickListener extends Handler {

    public final Object owner;
    public final int kind;

    public DialogClickListener(Object owner, int kind) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 6:
                if (msg.what == 100) {
                    ((DelayAutoCompleteTextView) owner).filterImmediately((CharSequence) msg.obj, msg.arg1);
                }
                return;
            default:
                super.handleMessage(msg);
        }
    }
}
