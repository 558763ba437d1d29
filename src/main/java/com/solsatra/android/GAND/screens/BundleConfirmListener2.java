package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.game.Analytics;
import com.solsatra.android.GAND.screens.dialog.StateListener;

/**
 * Records event 31 when the dialog opens. The popup argument is not kept.
 */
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
