/*
 * StateListener for the dialog that BundlePopup.showConfirmDialog opens: onOpen records analytics
 * event 31, and onClose and the constructor do nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class BundleConfirmListener2 implements StateListener {
    BundleConfirmListener2(BundlePopup bundlePopup) {
    }

    @Override
    public final void onOpen() {
        Analytics.trackEvent(31);
    }

    @Override
    public final void onClose() {
    }
}
