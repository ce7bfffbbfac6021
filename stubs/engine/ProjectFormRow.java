// Stands in for a library internal that the first commit names engine.ProjectFormRow.
package engine;

public class ProjectFormRow {
}
