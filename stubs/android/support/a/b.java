// Stand-in for the Android support library (b: the precondition checks Play services' internals call as b.a).
package android.support.a;

import android.os.Handler;
import android.os.Looper;

public final class b {
    private b() {
    }

    /** checkState */
    public static void a(boolean state, Object message) {
        if (!state) throw new IllegalStateException(String.valueOf(message));
    }

    /** checkNotNull */
    public static <T> T a(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }

    /** checkHandlerThread */
    public static void a(Handler handler) {
        if (Looper.myLooper() != handler.getLooper()) throw new IllegalStateException("Must be called on the handler thread");
    }
}
