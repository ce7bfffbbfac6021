// Stands in for WorkManager's helper that flattens a parcelable into bytes.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelBytes {
    private ParcelBytes() {
    }

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
