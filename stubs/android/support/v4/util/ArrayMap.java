// Stand-in for the Android support library (ArrayMap) as a HashMap.
package android.support.v4.util;

public class ArrayMap<K, V> extends java.util.HashMap<K, V> {
    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
