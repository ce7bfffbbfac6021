// Stands in for a library internal that the first commit names typeface.StyleSelector.
package typeface;

public interface StyleSelector {
}
