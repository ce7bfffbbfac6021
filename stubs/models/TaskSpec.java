// Stands in for WorkManager's WorkSpec, which the first commit names models.TaskSpec: here only
// the id and generation of the work.
package models;

public final class TaskSpec {

    public final String id;
    public final int generation;

    public TaskSpec(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
