package com.solsatra.android.wrapper;

import java.util.Hashtable;

/**
 * Keeps the data of the push notification the game was last launched from.
 */
public final class Store {
    private static Hashtable pushLaunchData;

    private Store() {
    }

    public static void onPushLaunch(Hashtable data) {
        // Replaces any earlier data; passing null clears it.
        pushLaunchData = data;
    }
}
