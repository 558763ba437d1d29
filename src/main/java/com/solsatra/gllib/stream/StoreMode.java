/*
 * Holds mode values: a public default of 2 and a private mode starting at 1.
 */
package com.solsatra.gllib.stream;

public final class StoreMode {
    public static final int defaultMode = 2;
    private static int mode = 1;

    static {
        int[] arr = new int[]{1, 2};
    }

    protected StoreMode() {
    }
}
