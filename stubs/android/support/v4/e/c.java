// Stand-in for the Android support library (e.c: the ArraySet of an older support library version).
package android.support.v4.e;

public class c<E> extends java.util.HashSet<E> {
    public c() {
    }
}
