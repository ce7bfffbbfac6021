/*
 * Client-side binder proxy for the bitmap descriptor factory delegate; it passes the remote binder
 * and the interface descriptor string to BaseProxy.
 */
package maps.stub;

import android.os.IBinder;

import ipc.BaseProxy;

public final class BitmapDescriptorFactoryProxy extends BaseProxy implements BitmapDescriptorFactoryDelegate {

    public BitmapDescriptorFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate", 2);
    }
}
