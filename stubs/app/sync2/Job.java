// Stands in for the event-transport library's scheduled job, as the first commit names it in
// this package. The first commit calls no member of it.
package app.sync2;

public interface Job {
}
