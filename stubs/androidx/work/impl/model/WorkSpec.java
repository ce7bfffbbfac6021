// Stand-in for WorkManager's WorkSpec (AAR only): the stored description of one piece of work, of
// which nothing is kept here.
package androidx.work.impl.model;

public final class WorkSpec {

    public WorkSpec(String id) {
    }
}
