/*
 * Counts how often each event type is posted. post takes the source as context when it is an
 * Activity, or else AppPaths' context. It then adds one to the int kept under "event_" + type in
 * the private "WrapperEvents" preferences.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;

/**
 * Events the game reports to the wrapper (2: a story was shared). Each type's count is kept in
 * the "WrapperEvents" preferences.
 */
public final class WrapperEvents {
    private WrapperEvents() {
    }

    public static void post(int type, Object source) {
        Context context = source instanceof Activity ? (Activity) source : AppPaths.getContext();
        // With no context at all, the event is dropped without being counted.
        if (context == null) {
            return;
        }
        String key = "event_" + type;
        // A type never posted reads as 0, so its first post stores 1.
        int count = context.getSharedPreferences("WrapperEvents", Context.MODE_PRIVATE).getInt(key, 0);
        context.getSharedPreferences("WrapperEvents", Context.MODE_PRIVATE).edit().putInt(key, count + 1).commit();
    }
}
