/*
 * Callback for the request that PurchaseCallback2.onStatus issues after an error. On either
 * outcome, if BundlePopup is active, it reloads the popup and buys the same item again; otherwise
 * it does nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

class ReloadCallback implements ResultCallback {
    private PurchaseCallback2 callback;

    ReloadCallback(final PurchaseCallback2 callback) {
        this.callback = callback;
    }

    public final void onStatus(final int n) {
        if (BundlePopup.getInstance().active) {
            BundlePopup.getInstance().reload();
            PurchaseFlow.buyItem(this.callback.item);
        }
    }

    public final void onData(final Object o) {
        if (BundlePopup.getInstance().active) {
            BundlePopup.getInstance().reload();
            PurchaseFlow.buyItem(this.callback.item);
        }
    }
}
