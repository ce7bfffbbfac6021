// Stands in for WorkManager's WorkGenerationalId, which the first commit names models.TaskId.
package models;

public final class TaskId {

    public final String id;
    public final int generation;

    public TaskId(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
