// Stands in for the image loader's pass-through model loader, shared as one instance.
package loaders;

public final class UnitLoader implements DataLoader {
    public static final UnitLoader instance = new UnitLoader();
}
