// Stands in for a Play services internal under the name the first commit gives it: the task that
// reports a failed connection on the connection manager's thread (kind 18). The activity recreate
// step of androidx/activity/b_2.kt also posts it: kind 2 (the activity token being recreated) has
// nothing to do here, kind 3 unregisters the lifecycle callbacks from the application.
package androidx.appcompat.widget;

import android.app.Application;

import com.google.android.gms.common.ConnectionResult;

import billing.SignInConnectionListener;
import compat.RecreateCallbacks;

public final class j_2 implements Runnable {

    public final Object listener;
    public final int kind;
    public final Object result;

    public j_2(Object listener, int kind, Object result) {
        this.listener = listener;
        this.kind = kind;
        this.result = result;
    }

    public j_2(Object listener, Object result, int kind) {
        this(listener, kind, result);
    }

    @Override
    public void run() {
        if (kind == 18) {
            ((SignInConnectionListener) listener).onSignInFailed((ConnectionResult) result);
        } else if (kind == 3) {
            ((Application) listener).unregisterActivityLifecycleCallbacks((RecreateCallbacks) result);
        }
    }
}
