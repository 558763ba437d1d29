package com.solsatra.android.wrapper;

import javax.microedition.midlet.MIDlet;

/**
 * First-launch and data-location set-up done when the game starts.
 */
public final class LaunchHelper {
    private LaunchHelper() {
    }

    /** Records the first activation time once. */
    public static void onFirstLaunch(MIDlet midlet) {
        // An empty stored value means no launch was recorded yet; later launches keep the first
        // timestamp, in milliseconds since the epoch.
        if (AppPaths.getPreferenceString("first_activation_time", "", "FirstActivation").length() == 0) {
            AppPaths.savePreference("first_activation_time", "" + System.currentTimeMillis(), "FirstActivation");
        }
    }

    /** The game's data lives in the app's files directory. */
    public static void setupMultipleJar() {
        AppPaths.multipleJarPath = AppPaths.getDataPath();
    }
}
