// Stands in for the font library's description of one font file: its weight and whether it is
// italic.
package fonts;

public class FontVariant {
    public final int weight;
    public final boolean italic;

    public FontVariant(int weight, boolean italic) {
        this.weight = weight;
        this.italic = italic;
    }
}
