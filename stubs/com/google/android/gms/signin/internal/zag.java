// Stand-in for Play services sign-in's internal zag (com.google.android.gms:play-services-base,
// an AAR), the result of recording a consent as the sign-in service parcels it: a status code and the connection result.
// Sign-in is not available here; the class is there for the results it parcels.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

public class zag implements Parcelable {

    private final int statusCode;
    private final ConnectionResult connectionResult;

    public zag(int statusCode, ConnectionResult connectionResult) {
        this.statusCode = statusCode;
        this.connectionResult = connectionResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeParcelable(connectionResult, flags);
    }

    public static final Creator<zag> CREATOR = new Creator<zag>() {
        @Override
        public zag createFromParcel(Parcel source) {
            int code = source.readInt();
            return new zag(code, source.readParcelable(ConnectionResult.class.getClassLoader()));
        }

        @Override
        public zag[] newArray(int size) {
            return new zag[size];
        }
    };
}
