// Stand-in for Play services' ConnectionResult (com.google.android.gms:play-services-basement, an
// AAR): how a connection to a Play services API ended.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResult implements Parcelable {

    public static final int SUCCESS = 0;

    private final int statusCode;
    private final PendingIntent resolution;
    private final String errorMessage;

    public ConnectionResult(int statusCode, PendingIntent pendingIntent, String message) {
        this.statusCode = statusCode;
        this.resolution = pendingIntent;
        this.errorMessage = message;
    }

    @Override
    public String toString() {
        // Gives the raw status code; Play services names it, as SUCCESS for 0.
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + ", message=" + errorMessage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes plain fields, not Play services' safe-parcel layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeParcelable(resolution, flags);
        dest.writeString(errorMessage);
    }

    public static final Creator<ConnectionResult> CREATOR = new Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel source) {
            int code = source.readInt();
            PendingIntent intent = source.readParcelable(PendingIntent.class.getClassLoader());
            return new ConnectionResult(code, intent, source.readString());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}
