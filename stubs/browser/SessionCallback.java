// Stands in for the browser support library's session callback binder that a new custom-tabs
// session is bound to.
package browser;

import android.os.Binder;

public abstract class SessionCallback extends Binder {
}
