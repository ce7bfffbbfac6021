// Stands in for Play services' TelemetryData (only the members the project calls): a batch of
// method-call records, written as a parcel for the telemetry service.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TelemetryData implements Parcelable {
    public final int telemetryConfigVersion;
    public final List methodInvocations;

    public TelemetryData(int telemetryConfigVersion, List methodInvocations) {
        this.telemetryConfigVersion = telemetryConfigVersion;
        this.methodInvocations = methodInvocations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(telemetryConfigVersion);
        dest.writeList(methodInvocations);
    }
}
