// Stand-in for androidx.core's NotificationCompat (AAR only): its priority constants, the
// framework's values.
package androidx.core.app;

import android.app.Notification;

public class NotificationCompat {

    @SuppressWarnings("deprecation")
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
}
