package com.solsatra.android.GAND.engine;

public final class Alpha {
    private static Alpha[] pool = new Alpha[10];
    public int value;

    public Alpha(int value) {
        this.value = value;
    }

    /**
     * Returns the one shared slot-0 instance; a later call overwrites the value an earlier caller
     * holds.
     */
    public static Alpha obtain(int index, int i) {
        Alpha[] alphaArr = pool;
        if (alphaArr[0] == null) {
            alphaArr[0] = new Alpha(0);
        }
        alphaArr = pool;
        alphaArr[0].value = i;
        return alphaArr[0];
    }

    public static Alpha create(int index, int i) {
        return obtain(index, i);
    }

    public static Alpha of(int index, int i) {
        return obtain(index, i);
    }
}
