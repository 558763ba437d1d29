package com.solsatra.android.GAND.balance;

/**
 * The licence state that the shop's restricted items wait on (ShopManager.isBlockedByLicense).
 * Nothing in the program sets it, so those items stay blocked.
 */
final class LicenseState
{
    /**
     * Package-private and starts false; only code in this package can set it.
     */
    static boolean unlocked;
}
