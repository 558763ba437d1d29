/*
 * Integer constants 1 to 3 for three modes; getValues returns a fresh copy ordered ONE, TWO,
 * THREE, so callers cannot alter the shared array.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class SyncModeEnum {
    public static final int MODE_ONE = 1;
    public static final int MODE_THREE = 3;
    public static final int MODE_TWO = 2;
    private static final int[] VALUES = new int[]{MODE_ONE, MODE_TWO, MODE_THREE};

    protected SyncModeEnum() {
    }

    public static int[] getValues() {
        return (int[]) VALUES.clone();
    }
}
