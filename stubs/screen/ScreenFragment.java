// Stands in for a library internal that the first commit names screen.ScreenFragment.
package screen;

public class ScreenFragment {
}
