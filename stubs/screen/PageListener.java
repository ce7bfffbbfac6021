// Stands in for a library internal that the first commit names screen.PageListener.
package screen;

public interface PageListener {
}
