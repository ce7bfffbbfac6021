// Stands in for androidx.interpolator's LinearOutSlowInInterpolator: the same cubic Bezier curve through the
// platform's PathInterpolator.
package androidx.interpolator.view.animation;

import android.view.animation.PathInterpolator;

public class LinearOutSlowInInterpolator extends PathInterpolator {
    public LinearOutSlowInInterpolator() {
        super(0f, 0f, 0.2f, 1f);
    }
}
