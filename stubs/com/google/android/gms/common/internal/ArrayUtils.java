// Stand-in for Google Play services (ArrayUtils): the array helper its internals use.
package com.google.android.gms.common.internal;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array == null) return false;
        for (T t : array) if (t == value || (t != null && t.equals(value))) return true;
        return false;
    }
}
