// Stands in for Play services' LastLocationRequest (only the members the project calls): how old
// a last known location may be and how precise it must be, written as a parcel for the service.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LastLocationRequest implements Parcelable {
    public final long maxUpdateAgeMillis;
    public final int granularity;
    public final boolean bypass;
    public final String moduleId;

    public LastLocationRequest(long maxUpdateAgeMillis, int granularity, boolean bypass, String moduleId, Object impersonation) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.bypass = bypass;
        this.moduleId = moduleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(maxUpdateAgeMillis);
        dest.writeInt(granularity);
        dest.writeInt(bypass ? 1 : 0);
        dest.writeString(moduleId);
    }
}
