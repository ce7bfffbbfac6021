// Stands in for the notification helper that the app calls before it builds each notification
// channel (an outlined step of the platform's notification channel support).
package notification;

public final class Notifications {

    private Notifications() {
    }

    /**
     * Called right before each notification channel is created. The callers run only from
     * Android 8 on, where the channel classes are part of the platform, so nothing is left to
     * prepare here.
     */
    public static void prepare() {
    }
}
