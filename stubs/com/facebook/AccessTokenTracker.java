// Stand-in for the Facebook Android SDK (AccessTokenTracker): tells each tracking tracker when the current token changes.
package com.facebook;

import java.util.ArrayList;

/**
 * Trackers are called synchronously inside the setter, unlike the SDK, which reports changes by
 * local broadcast.
 */
public abstract class AccessTokenTracker {
    private static final ArrayList<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken);

    public void startTracking() {
        if (!trackers.contains(this)) trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    public boolean isTracking() {
        return trackers.contains(this);
    }

    static void notifyAll(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker t : new ArrayList<AccessTokenTracker>(trackers)) t.onCurrentAccessTokenChanged(oldToken, newToken);
    }
}
