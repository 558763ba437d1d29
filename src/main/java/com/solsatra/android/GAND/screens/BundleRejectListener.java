/*
 * StateListener for the reject dialog that BundlePopup command 10 opens. onOpen records event 31,
 * marks the bundle rejected, closes the popup and saves the bundles through RmsManager; onClose
 * only records event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.engine.Log2;

final class BundleRejectListener implements StateListener {
    private BundlePopup popup;

    BundleRejectListener(BundlePopup bundlePopup) {
        this.popup = bundlePopup;
    }

    @Override
    public final void onOpen() {
        Analytics.trackEvent(31);
        this.popup.bundle.markRejected();
        Log2.reservedLog("Rejecting bundle: " + this.popup.bundle.getName());
        this.popup.close();
        // The save follows markRejected so the rejected state is included in what RmsManager
        // writes.
        RmsManager.saveBundles();
    }

    @Override
    public final void onClose() {
        Analytics.trackEvent(29);
    }
}
