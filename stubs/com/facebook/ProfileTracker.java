// Stand-in for the Facebook Android SDK (ProfileTracker): tells each tracking tracker when the current profile changes.
package com.facebook;

import java.util.ArrayList;

/**
 * Trackers are called synchronously inside the setter, not through the SDK's local broadcast.
 */
public abstract class ProfileTracker {
    private static final ArrayList<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    public void startTracking() {
        if (!trackers.contains(this)) trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    public boolean isTracking() {
        return trackers.contains(this);
    }

    static void notifyAll(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker t : new ArrayList<ProfileTracker>(trackers)) t.onCurrentProfileChanged(oldProfile, newProfile);
    }
}
