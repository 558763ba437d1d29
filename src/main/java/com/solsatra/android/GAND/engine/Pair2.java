/*
 * Mutable holder pairing two public values of independent types.
 */
package com.solsatra.android.GAND.engine;

public final class Pair2<T, K> {
    public T first;
    public K second;

    public Pair2(T t, K k) {
        this.first = t;
        this.second = k;
    }
}
