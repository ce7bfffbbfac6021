/*
 * Holds one set of plan values, copied once by the constructor into public final fields that are
 * never reassigned.
 */
package app.support;

public final class PlanSnapshot {
    public final boolean active;
    public final String planName;
    public final int durationMonths;
    public final float priceFactor;
    public final boolean trial;
    public final boolean autoRenew;
    public final boolean cancelled;
    public final boolean paused;
    public final int photoCount;
    public final boolean cloudAccess;

    /**
     * Takes ten values in field order and stores each one as given, with no checks: planName may
     * be null and durationMonths or photoCount may be negative.
     */
    public PlanSnapshot(boolean active, String planName, int durationMonths,
                        float priceFactor, boolean trial, boolean autoRenew,
                        boolean cancelled, boolean paused, int photoCount,
                        boolean cloudAccess) {
        this.active = active;
        this.planName = planName;
        this.durationMonths = durationMonths;
        this.priceFactor = priceFactor;
        this.trial = trial;
        this.autoRenew = autoRenew;
        this.cancelled = cancelled;
        this.paused = paused;
        this.photoCount = photoCount;
        this.cloudAccess = cloudAccess;
    }
}
