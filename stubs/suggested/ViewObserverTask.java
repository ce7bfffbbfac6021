// Stands in for the Facebook SDK's observer of an activity's views, held weakly.
package suggested;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ViewObserverTask {
    public final WeakReference<Activity> activityRef;

    public ViewObserverTask(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
