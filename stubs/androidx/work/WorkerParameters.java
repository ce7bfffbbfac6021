// Stand-in for WorkManager's WorkerParameters (AAR only): what a worker is started with; here only
// its id.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {

    private final UUID mId;

    public WorkerParameters(UUID id) {
        mId = id;
    }

    public UUID getId() {
        return mId;
    }
}
