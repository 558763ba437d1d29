/*
 * Keeps one application context, given once through init, and reads and writes strings in the
 * private "PreferencesStore" preferences through it. init must therefore come before any getString
 * or putString.
 */
package com.solsatra.android.wrapper;

import android.content.Context;

/**
 * String values the sign-in code keeps in the app's shared preferences ("PreferencesStore").
 */
public final class PreferencesStore {
    private static Context context;

    private PreferencesStore() {
    }

    public static void init(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    /** The stored value, or null when there is none. */
    public static String getString(String key) {
        return context.getSharedPreferences("PreferencesStore", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(String key, String value) {
        // commit() writes before returning, so the value is stored once this call ends.
        context.getSharedPreferences("PreferencesStore", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
