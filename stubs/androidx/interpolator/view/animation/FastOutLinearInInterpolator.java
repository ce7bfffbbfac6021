// Stands in for androidx.interpolator's FastOutLinearInInterpolator: the same cubic Bezier curve through the
// platform's PathInterpolator.
package androidx.interpolator.view.animation;

import android.view.animation.PathInterpolator;

public class FastOutLinearInInterpolator extends PathInterpolator {
    public FastOutLinearInInterpolator() {
        super(0.4f, 0f, 1f, 1f);
    }
}
