// Stands in for the font library's matcher of font variants: whether a variant is italic and how
// heavy it is.
package typeface;

public interface StyleSelector {
    boolean isRunning(Object variant);

    int getPriority(Object variant);
}
