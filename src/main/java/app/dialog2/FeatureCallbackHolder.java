/*
 * Pairs a BooleanCallback with a FeatureManager.Feature in two final fields, both set once by the
 * constructor.
 */
package app.dialog2;

import com.facebook.internal.FeatureManager;

public final class FeatureCallbackHolder {
    public final BooleanCallback callback;
    public final FeatureManager.Feature feature;

    public FeatureCallbackHolder(BooleanCallback callback, FeatureManager.Feature feature) {
        this.callback = callback;
        this.feature = feature;
    }
}
