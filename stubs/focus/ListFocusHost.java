// Stands in for the focus-finding helper's host (the view whose virtual children are ordered by
// their bounds). The first commit calls no member of it.
package focus;

public interface ListFocusHost {
}
