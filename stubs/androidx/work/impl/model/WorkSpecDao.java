// Stand-in for WorkManager's WorkSpecDao (AAR only): reads stored work specs (only the members the
// project calls).
package androidx.work.impl.model;

public interface WorkSpecDao {

    /** The spec with this id, or null when none is stored. */
    WorkSpec getWorkSpec(String id);
}
