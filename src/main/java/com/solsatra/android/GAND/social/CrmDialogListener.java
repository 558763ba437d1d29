/*
 * Dialog listener that logs analytics event 31 when the dialog opens and does nothing on close;
 * its handler argument is not kept.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class CrmDialogListener implements StateListener {

    CrmDialogListener(CrmHandler handler) {
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
    }

    @Override
    public final void onClose() {
    }
}
