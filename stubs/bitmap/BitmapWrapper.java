// Stands in for a library internal that the first commit names bitmap.BitmapWrapper.
package bitmap;

public class BitmapWrapper {
}
