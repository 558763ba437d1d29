package com.solsatra.android.GAND.engine;

public final class FloatTweenValue {
    private static FloatTweenValue[] pool = new FloatTweenValue[10];
    public float value;

    public FloatTweenValue(float value) {
        this.value = value;
    }

    /**
     * Each index has its own slot, so a call overwrites only the value earlier callers of the
     * same index hold.
     */
    public static FloatTweenValue obtain(int index, float f) {
        FloatTweenValue[] floatTweenValues = pool;
        if (floatTweenValues[index] == null) {
            floatTweenValues[index] = new FloatTweenValue(0.0f);
        }
        floatTweenValues = pool;
        floatTweenValues[index].value = f;
        return floatTweenValues[index];
    }

    public static FloatTweenValue create(int index, float f) {
        return obtain(index, f);
    }

    public static FloatTweenValue of(int index, float f) {
        return obtain(index, f);
    }
}
