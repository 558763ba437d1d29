// Stand-in for the Android support library (Preconditions as Play services' internals use them).
package android.support.common;

import android.os.Handler;
import android.os.Looper;

public final class Preconditions {
    private Preconditions() {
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
