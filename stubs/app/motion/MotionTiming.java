// Stands in for the material library's timing of one animated property: delay, duration,
// interpolator and repeat settings.
package app.motion;

import android.animation.TimeInterpolator;

public final class MotionTiming {
    public final long delay;
    public final long duration;
    /**
     * The interpolator is kept and compared as given, with no fallback when it is null; Material's
     * MotionTiming falls back to its fast-out-slow-in interpolator when none is set.
     */
    public final TimeInterpolator interpolator;
    public int repeatCount;
    public int repeatMode = 1;

    public MotionTiming(long delay, long duration, TimeInterpolator interpolator) {
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MotionTiming)) {
            return false;
        }
        MotionTiming that = (MotionTiming) other;
        return delay == that.delay && duration == that.duration && repeatCount == that.repeatCount
                && repeatMode == that.repeatMode && interpolator.getClass().equals(that.interpolator.getClass());
    }

    @Override
    public int hashCode() {
        int result = (int) (delay ^ (delay >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + interpolator.getClass().hashCode();
        result = 31 * result + repeatCount;
        return 31 * result + repeatMode;
    }

    @Override
    public String toString() {
        return "\n" + getClass().getName() + '{' + Integer.toHexString(System.identityHashCode(this)) + " delay: " + delay
                + " duration: " + duration + " interpolator: " + interpolator.getClass() + " repeatCount: " + repeatCount
                + " repeatMode: " + repeatMode + "}\n";
    }
}
