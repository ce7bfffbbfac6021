// Stands in for a listener interface of the fragment library that the first commit's adapter
// implements: a layout change, given as a number.
package screen;

public interface PageListener {
    void onLayoutChange(int value);
}
