// Stand-in for Google Play services (Preconditions): the precondition checks its internals use.
package com.google.android.gms.common.internal;

import android.os.Handler;
import android.os.Looper;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(boolean state, Object message) {
        if (!state) throw new IllegalStateException(String.valueOf(message));
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }

    public static void checkHandlerThread(Handler handler) {
        checkHandlerThread(handler, "Must be called on the handler thread");
    }

    public static void checkHandlerThread(Handler handler, String message) {
        if (Looper.myLooper() != handler.getLooper()) throw new IllegalStateException(message);
    }
}
