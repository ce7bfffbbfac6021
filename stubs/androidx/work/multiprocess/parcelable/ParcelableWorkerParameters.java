// Stand-in for WorkManager's ParcelableWorkerParameters (AAR only): a worker's parameters as a
// Parcelable for the call to the remote process.
package androidx.work.multiprocess.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.work.WorkerParameters;

public final class ParcelableWorkerParameters implements Parcelable {

    private final WorkerParameters mWorkerParameters;

    public ParcelableWorkerParameters(WorkerParameters parameters) {
        mWorkerParameters = parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mWorkerParameters.getId().toString());
    }
}
