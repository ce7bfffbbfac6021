// Stands in for a library internal that the first commit names encoding.ArgChecks.
package encoding;

public class ArgChecks {
}
