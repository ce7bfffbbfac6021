// Stands in for a callback interface of the maps library that the first commit's handler
// implements. The first commit calls no member of it.
package handlers;

public interface EventHandler {
}
