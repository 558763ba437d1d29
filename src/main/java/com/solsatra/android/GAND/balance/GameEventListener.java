package com.solsatra.android.GAND.balance;

/**
 * Inventory calls onResourceAmountChanged with the consumable's previous amount and always false.
 */
public interface GameEventListener {
    /** Implementers override one name of each pair (ConsumableNotice the first, LevelManager the second). */
    default void onResourceAmountChanged(int resourceId, int count, boolean isEarned) { onAmountAdded(resourceId, count, isEarned); }
    default void onAmountAdded(int resourceId, int count, boolean isEarned) { onResourceAmountChanged(resourceId, count, isEarned); }

    default void onResourceUpdated(int resourceId) { onAmountChanged(resourceId); }
    default void onAmountChanged(int resourceId) { onResourceUpdated(resourceId); }
}
