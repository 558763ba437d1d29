// Stand-in for the Android support library (ArrayUtils).
package android.support.common;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array == null) return false;
        for (T t : array) if (t == value || (t != null && t.equals(value))) return true;
        return false;
    }
}
