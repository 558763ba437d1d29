/*
 * Only logs: each of the three StateListener events writes one line with its boolean or string
 * argument, and nothing else changes. The log labels name pop-up events (shown, closed,
 * redirection), not the interface method names.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback2.StateListener;

final class CrmPopUpListener
implements StateListener {
    @Override
    public final void onDataLoaded(boolean strippedAction) {
        Log2.reservedLog("======================================= CRMPopUpListener: onPopUpShown =====================================. Is animated: " + strippedAction);
    }

    @Override
    public final void onLoginChanged(boolean strippedAction) {
        Log2.reservedLog("======================================= CRMPopUpListener: onPopUpClosed ====================================. isAnimated: " + strippedAction);
    }

    @Override
    public final void onUserIdReceived(String object) {
        Log2.reservedLog("======================================= CRMPopUpListener: onPopUpRedirection ============================. strippedAction: " + object);
    }
}
