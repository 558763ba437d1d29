package com.solsatra.android.GAND.engine;

/**
 * Implementers must supply all five callbacks; none has a default.
 */
public interface ActionCallback {
    /** The shop's next step once paid (ShopState.handleRestoreAction: 1 closes it, 2 shows the coins). */
    int getCount();

    /** Pays the request's price: 0 when paid, otherwise the amount still missing. */
    int getIndex();

    /** The request was paid: what was bought is done. */
    void onPause();

    /** Refused before the currency shop opens (Inventory.payGems). */
    void onRelease();

    /** The currency shop closed without the request being paid. */
    void onUpdate();
}
