// Stand-in for the Android support library (ArraySet) as a HashSet.
package android.support.v4.util;

public class ArraySet<E> extends java.util.HashSet<E> {
    public ArraySet() {
    }

    public ArraySet(int capacity) {
        super(capacity);
    }
}
