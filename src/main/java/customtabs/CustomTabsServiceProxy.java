/*
 * A binder proxy that hand-marshals calls to a remote custom tabs service. Each method writes the
 * interface token and its arguments into a Parcel and transacts with a fixed code. readException
 * rethrows any error the service reported, and the reply's int is returned as a boolean with
 * nonzero meaning true. Both parcels are recycled in finally, even when the call throws.
 */
package customtabs;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import browser.SessionCallback;

public final class CustomTabsServiceProxy implements CareInstruction {
    public final IBinder remote;

    public CustomTabsServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    public final boolean mayLaunchUrl(NotificationChannels notificationChannels, Uri uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            data.writeStrongBinder(notificationChannels != null ? (AsyncTask2) notificationChannels : null);
            // The 1 marks a present Uri, so uri must not be null. The 0 and the null list fill the
            // remaining argument slots in order.
            data.writeInt(1);
            uri.writeToParcel(data, 0);
            data.writeInt(0);
            data.writeTypedList(null);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean newSession(SessionCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            data.writeStrongBinder(callback);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean warmup() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            // Sends 0 as the single long argument of the warmup call.
            data.writeLong(0L);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
