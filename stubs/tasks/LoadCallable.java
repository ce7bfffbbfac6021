// Stands in for a library internal that the first commit names tasks.LoadCallable.
package tasks;

public class LoadCallable {
}
