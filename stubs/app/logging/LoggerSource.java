// Stands in for the event-transport library's class whose name the upload worker logs under. The first commit calls no member of it.
package app.logging;

public class LoggerSource {
}
