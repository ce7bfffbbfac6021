// Stands in for a Play services location internal under the name the first commit gives it: the
// client-side proxy of the location manager service; b is the service's binder.
package com.google.android.gms.internal.location;

import android.os.IBinder;
import android.os.IInterface;

public class h_2 implements IInterface {
    public final IBinder b;

    public h_2(IBinder remote) {
        this.b = remote;
    }

    @Override
    public IBinder asBinder() {
        return b;
    }
}
