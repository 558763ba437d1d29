/*
 * Confirmation layer like ConfirmScreen2 with a third choice. Command 4 closes the layer and calls
 * listener.onOpen, and command 6 closes it and calls listener.onClose. Command 5 opens TermsScreen
 * while this layer stays active. The back key maps to command 6, and onEnter copies message into
 * label 3.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

public final class ConfirmWithTermsScreen extends GUILayer {
    StateListener listener = null;
    String message = null;

    ConfirmWithTermsScreen(int i, short[][] sArr) {
        super(i, sArr);
    }

    @Override
    public final boolean onKeyEvent(int i, int... iArr) {
        if (i != -1) {
            return false;
        }
        onCommand(6);
        return true;
    }

    @Override
    public final void onCommand(int i) {
        if (i != -1) {
            switch (i) {
                case 4:
                    Analytics.logEvent(82);
                    activateLayer(false);
                    this.listener.onOpen();
                    return;
                case 5:
                    Analytics.logEvent(35);
                    // This layer is not deactivated here, so when TermsScreen closes the same
                    // choice is still on screen.
                    TermsScreen.getInstance().reopen();
                    return;
                case 6:
                    Analytics.logEvent(30);
                    activateLayer(false);
                    this.listener.onClose();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onEnter() {
        getLabel(3).setTextOnly(this.message);
        setFlag2(true);
        Analytics.logEvent(34);
    }

    @Override
    public final void onHide() {
    }
}
