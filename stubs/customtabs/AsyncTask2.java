// Stands in for the custom-tabs support library's callback binder (ICustomTabsCallback.Stub) as
// the first commit names it in this package: the local side of the callback, sent to the browser.
package customtabs;

import android.os.Binder;
import android.os.IBinder;

public abstract class AsyncTask2 extends Binder implements NotificationChannels {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
