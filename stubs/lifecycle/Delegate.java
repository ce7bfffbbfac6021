// Stands in for the dynamic-lifecycle library's delegate of a map view or fragment, created once
// the library is loaded. The first commit calls no member of it.
package lifecycle;

public interface Delegate {
}
