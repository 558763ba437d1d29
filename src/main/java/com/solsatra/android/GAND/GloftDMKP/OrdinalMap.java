/*
 * Static lookup from a SyncModeEnum value to a case number: MODE_TWO maps to 1, MODE_THREE to 2
 * and MODE_ONE to 3, so the slot at index 0 holds 3.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class OrdinalMap {
    // Indexed by mode value minus one.
    static final int[] ORDINAL_MAP = new int[SyncModeEnum.getValues().length];

    static {
        // Each entry is filled in its own try block, so a NoSuchFieldError leaves only that entry
        // at 0.
        try {
            int i = SyncModeEnum.MODE_TWO;
            ORDINAL_MAP[SyncModeEnum.MODE_TWO - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            int i2 = SyncModeEnum.MODE_THREE;
            ORDINAL_MAP[SyncModeEnum.MODE_THREE - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            int i3 = SyncModeEnum.MODE_ONE;
            ORDINAL_MAP[SyncModeEnum.MODE_ONE - 1] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
