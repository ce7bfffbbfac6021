// Stands in for the Facebook SDK's feature gates. No gate is switched on here.
package sdkinternal;

public final class FeatureGate {
    private FeatureGate() {
    }

    public static boolean isEnabled(Object feature) {
        return false;
    }
}
