// Stands in for a library internal that the first commit names focus.ListFocusHost.
package focus;

public class ListFocusHost {
}
