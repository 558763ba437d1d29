/*
 * Callback that HelpLoadCallback.onStatus installs as the pending callback. Either outcome turns
 * off IapStateMachine's retry flag, closes the loading overlay, shows the help screen's items
 * again and renders its text with the price range currently known.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.callback.ResultCallback;

final class HelpErrorCallback implements ResultCallback
{
    private HelpLoadCallback parent;
    
    HelpErrorCallback(final HelpLoadCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onStatus(final int status) {
        IapStateMachine.getInstance().retryAllowed = false;
        LoadingLayer.close();
        this.parent.screen.setItemsVisible(true);
        this.parent.screen.showText();
    }
    
    @Override
    public final void onData(final Object result) {
        IapStateMachine.getInstance().retryAllowed = false;
        LoadingLayer.close();
        this.parent.screen.setItemsVisible(true);
        this.parent.screen.showText();
    }
}
