// Stands in for the Kotlin runtime's marker interface for read-only collection types.
package app.util;

public interface MarkerInterface {
}
