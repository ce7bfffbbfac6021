// Stands in for the fragment library's fragment type that a listener names in its description.
// The first commit calls no member of it.
package screen;

public class ScreenFragment {
}
