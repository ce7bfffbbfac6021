// Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook.android:facebook-core, an AAR):
// told of every change of the current access token while it is tracking. It starts tracking when
// it is created; AccessToken.setCurrentAccessToken tells the trackers.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    private boolean isTracking;

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (isTracking) {
            return;
        }
        synchronized (TRACKERS) {
            TRACKERS.add(this);
        }
        isTracking = true;
    }

    public void stopTracking() {
        if (!isTracking) {
            return;
        }
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
        }
        isTracking = false;
    }

    public boolean isTracking() {
        return isTracking;
    }

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (TRACKERS) {
            trackers = new ArrayList<>(TRACKERS);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
