// Stands in for androidx.core's KeyEventDispatcher.Component, which the first commit names
// viewsupport.KeyEventDelegate: a window callback that can dispatch a key event the default way.
package viewsupport;

import android.view.KeyEvent;

public interface KeyEventDelegate {
    boolean superDispatchKeyEvent(KeyEvent event);
}
