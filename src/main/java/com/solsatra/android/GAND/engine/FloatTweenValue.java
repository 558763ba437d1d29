package com.solsatra.android.GAND.engine;

public final class FloatTweenValue {
    private static FloatTweenValue[] pool = new FloatTweenValue[10];
    public float value;

    public FloatTweenValue(float value) {
        this.value = value;
    }

    /**
     * Only slot 0 is ever used, whatever the index, so each call overwrites the value earlier
     * callers hold.
     */
    public static FloatTweenValue obtain(int index, float f) {
        FloatTweenValue[] floatTweenValues = pool;
        if (floatTweenValues[0] == null) {
            floatTweenValues[0] = new FloatTweenValue(0.0f);
        }
        floatTweenValues = pool;
        floatTweenValues[0].value = f;
        return floatTweenValues[0];
    }

    public static FloatTweenValue create(int index, float f) {
        return obtain(index, f);
    }

    public static FloatTweenValue of(int index, float f) {
        return obtain(index, f);
    }
}
