package com.solsatra.android.GAND.engine;

public final class Alpha {
    private static Alpha[] pool = new Alpha[10];
    public int value;

    public Alpha(int value) {
        this.value = value;
    }

    /**
     * Each index has its own slot, so a call overwrites only the value earlier callers of the
     * same index hold.
     */
    public static Alpha obtain(int index, int i) {
        Alpha[] alphaArr = pool;
        if (alphaArr[index] == null) {
            alphaArr[index] = new Alpha(0);
        }
        alphaArr = pool;
        alphaArr[index].value = i;
        return alphaArr[index];
    }

    public static Alpha create(int index, int i) {
        return obtain(index, i);
    }

    public static Alpha of(int index, int i) {
        return obtain(index, i);
    }
}
