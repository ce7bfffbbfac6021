package bundles;

/**
 * Holds a result bundle together with the kind of result it came from, e.g. kind 10 for the
 * extras of a OneDrive picker result.
 */
public final class BundleWrapper {
    public final int kind;
    public final Object bundle;

    public BundleWrapper(int kind, Object bundle) {
        this.kind = kind;
        this.bundle = bundle;
    }
}
