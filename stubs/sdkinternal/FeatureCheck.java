// Stands in for the Facebook SDK's pending check of a feature gate and the callback it answers.
package sdkinternal;

public final class FeatureCheck {
    public interface Callback {
        void onResult(boolean enabled);
    }

    public final Object feature;
    public final Callback callback;

    public FeatureCheck(Object feature, Callback callback) {
        this.feature = feature;
        this.callback = callback;
    }
}
