/*
 * Client-side binder proxy for the marker delegate, identified to BaseProxy by its interface
 * descriptor string.
 */
package maps.stub;

import android.os.IBinder;

import ipc.BaseProxy;

public final class MarkerProxy extends BaseProxy implements MarkerDelegate {

    public MarkerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 2);
    }
}
