// Stand-in for WorkManager's WorkSpec (AAR only): the stored description of one piece of work, here
// only its id.
package androidx.work.impl.model;

public final class WorkSpec {

    public final String id;

    public WorkSpec(String id) {
        this.id = id;
    }
}
