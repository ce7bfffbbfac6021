/*
 * Abstract local side of the marker delegate, with the standard binder helper that turns an
 * IBinder into a MarkerDelegate.
 */
package maps.stub;

import android.os.IBinder;
import android.os.IInterface;

import stub.BaseStub;

public abstract class MarkerStub extends BaseStub implements MarkerDelegate {

    /**
     * Returns null for a null binder. If the binder lives in this process and implements
     * MarkerDelegate, it returns that local object. Otherwise it wraps the binder in a
     * MarkerProxy.
     */
    public static MarkerDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) { return null; }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (queryLocalInterface instanceof MarkerDelegate) { return (MarkerDelegate) queryLocalInterface; }
        return new MarkerProxy(iBinder);
    }

    protected MarkerStub() {
        super(null, 0);
    }
}
