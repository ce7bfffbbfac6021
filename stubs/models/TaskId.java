// Stands in for WorkManager's WorkGenerationalId, which the first commit names models.TaskId.
package models;

public final class TaskId {

    public TaskId(String id, int generation) {
    }
}
