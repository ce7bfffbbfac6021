// Stands in for a Play services internal that the first commit names ipc.ParcelCompat: reading
// optional parcelables out of a binder call.
package ipc;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCompat {

    private ParcelCompat() {
    }

    /** A leading int tells whether a value follows: 0 gives null, otherwise the creator reads it. */
    public static Object createParcelable(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /** Fails when the call carried more data than was read. */
    public static void enforceNoDataAvail(Parcel parcel) {
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
