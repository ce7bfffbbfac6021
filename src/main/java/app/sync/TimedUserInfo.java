/*
 * Pairs a UserAccountLiveInformation with a long time value, both fixed at construction.
 */
package app.sync;

import de.quasania.quasania.user.UserAccountLiveInformation;

public final class TimedUserInfo {
    public final long time;
    public final UserAccountLiveInformation user;

    public TimedUserInfo(UserAccountLiveInformation userAccountLiveInformation, long time) {
        this.user = userAccountLiveInformation;
        this.time = time;
    }

    /**
     * The static accessors take the instance as an argument, so a null argument throws
     * NullPointerException.
     */
    public static UserAccountLiveInformation getUser(TimedUserInfo timedUserInfo) {
        return timedUserInfo.user;
    }

    public static long getTime(TimedUserInfo timedUserInfo) {
        return timedUserInfo.time;
    }
}
