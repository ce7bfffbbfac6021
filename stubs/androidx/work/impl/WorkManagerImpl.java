// Stand-in for WorkManager's WorkManagerImpl (AAR only): the process's WorkManager with its
// database and constraint trackers (only the members the project calls).
package androidx.work.impl;

import android.content.Context;

import androidx.work.impl.constraints.trackers.Trackers;

public class WorkManagerImpl {

    private static WorkManagerImpl sInstance;

    private final WorkDatabase mWorkDatabase;
    private final Trackers mTrackers;

    public WorkManagerImpl(WorkDatabase workDatabase, Trackers trackers) {
        mWorkDatabase = workDatabase;
        mTrackers = trackers;
        synchronized (WorkManagerImpl.class) {
            sInstance = this;
        }
    }

    /** The WorkManager made in this process; WorkManager must be set up before it is asked for. */
    public static WorkManagerImpl getInstance(Context context) {
        synchronized (WorkManagerImpl.class) {
            if (sInstance == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.");
            }
            return sInstance;
        }
    }

    public WorkDatabase getWorkDatabase() {
        return mWorkDatabase;
    }

    public Trackers getTrackers() {
        return mTrackers;
    }
}
