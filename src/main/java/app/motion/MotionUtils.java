/*
 * Provides shared interpolator instances and two helpers that turn an animation fraction into a
 * value.
 */
package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class MotionUtils {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final FastOutSlowInInterpolator accelerateDecelerateCurve = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator accelerateCurve = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator decelerateCurve = new LinearOutSlowInInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Maps fraction linearly from the window startFraction..endFraction onto startValue..endValue
     * and clamps outside it. For 0 to 100 over 0.2..0.6, fraction 0.4 gives 0.2/0.4*100 = 50, and
     * 0.1 gives 0. When both fractions are equal, every input hits a clamp branch, so the division
     * never sees zero.
     */
    public static float lerpClamped(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        if (fraction <= startFraction) {
            return startValue;
        }
        if (fraction >= endFraction) {
            return endValue;
        }
        return (((fraction - startFraction) / (endFraction - startFraction)) * (endValue - startValue)) + startValue;
    }

    /**
     * Rounds only the scaled difference and does not clamp: 0.5 from 10 to 20 gives 15, while 1.5
     * gives 25.
     */
    public static int lerpRounded(float fraction, int startValue, int endValue) {
        return Math.round(fraction * (endValue - startValue)) + startValue;
    }
}
