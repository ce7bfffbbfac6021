// Stands in for a library internal that the first commit names fonts.FontVariant.
package fonts;

public class FontVariant {
}
