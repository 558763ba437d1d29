package com.solsatra.android.GAND.balance;

/**
 * Inventory calls onResourceAmountChanged with the consumable's previous amount and always false.
 */
public interface GameEventListener {
    void onResourceAmountChanged(int resourceId, int count, boolean isEarned);

    void onResourceUpdated(int resourceId);
}
