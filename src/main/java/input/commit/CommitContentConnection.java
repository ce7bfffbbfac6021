/*
 * Input connection wrapper that offers committed rich content to a callback first, and passes it
 * on to the wrapped connection only when the callback declines it.
 */
package input.commit;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.log.MultiTypeAdapter;

public final class CommitContentConnection extends InputConnectionWrapper {
  public final HolderRunnable callback;

  public CommitContentConnection (InputConnection target, HolderRunnable callback) {
    super (target, false);
    this.callback = callback;
  }

  public final boolean commitContent (InputContentInfo inputContentInfo, int flags, Bundle opts) {
    MultiTypeAdapter adapter = null;
    boolean returnFlag = false;
    // The callback gets null instead of an adapter when the info is missing or the platform is
    // below API 25.
    if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
      adapter = new MultiTypeAdapter (12, new InputContentInfoWrapper (inputContentInfo));
    }
    if (this.callback.onCommitContent (adapter, flags, opts)) {
      returnFlag = true;
    }
    // A true result from the callback ends handling here; false falls through to the wrapped
    // connection's own commitContent.
    return !returnFlag ? super.commitContent (inputContentInfo, flags, opts) : true;
  }
}
