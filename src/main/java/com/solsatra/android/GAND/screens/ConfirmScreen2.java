/*
 * Yes/no confirmation layer. The caller fills message and listener before showing it, and onEnter
 * writes the message into label 3. Command 4 closes the layer and calls listener.onOpen, and
 * command 5 closes it and calls listener.onClose. The back key (-1) acts as command 5.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

public final class ConfirmScreen2 extends GUILayer {
    /**
     * Must be non-null by the time command 4 or 5 arrives, because both call it directly.
     */
    StateListener listener = null;
    String message = null;

    ConfirmScreen2(int i, short[][] sArr) {
        super(i, sArr);
    }

    @Override
    public final boolean onKeyEvent(int i, int... iArr) {
        if (i != -1) {
            return false;
        }
        onCommand(5);
        return true;
    }

    @Override
    public final void onCommand(int i) {
        if (i != -1) {
            switch (i) {
                case 4:
                    Analytics.logEvent(35);
                    activateLayer(false);
                    this.listener.onOpen();
                    return;
                case 5:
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
