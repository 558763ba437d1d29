/*
 * Records one Analytics action when the dialog opens and another when it closes, using the same
 * numbers as the tracked cloud save handler.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class TrackingConfirmListener
implements StateListener {
    @Override
    public final void onOpen() {
        Analytics.trackAction(31);
    }

    @Override
    public final void onClose() {
        Analytics.trackAction(29);
    }
}
