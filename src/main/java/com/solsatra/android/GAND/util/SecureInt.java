package com.solsatra.android.GAND.util;

import com.solsatra.android.GAND.engine.TimeUtil;

/** Values kept scrambled in memory (character level and XP): the rotation of TimeUtil. */
public final class SecureInt {
    private SecureInt() {}

    public static int encode(int value) { return TimeUtil.rotateInt(value); }

    /**
     * Apply only to values produced by encode; the two must stay a matched pair.
     */
    public static int decode(int value) { return TimeUtil.unrotateInt(value); }
}
