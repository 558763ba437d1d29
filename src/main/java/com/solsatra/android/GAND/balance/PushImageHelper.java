package com.solsatra.android.GAND.balance;

/**
 * Percentages of a running boost event (LevelManager: XP multiplier, XP bonus, cost reduction).
 * 0 means no boost; the values are set when an event is announced (setBoosts).
 */
public final class PushImageHelper {
    /**
     * Static fields start at 0, which the getters report as no boost until the values are set.
     */
    private static int xpMultiplierPercent;
    private static int xpBonusPercent;
    private static int costReductionPercent;

    private PushImageHelper() {
    }

    public static int getXpMultiplierPercent() {
        return xpMultiplierPercent;
    }

    public static int getXpBonusPercent() {
        return xpBonusPercent;
    }

    public static int getCostReductionPercent() {
        return costReductionPercent;
    }
}
