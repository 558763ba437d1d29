/*
 * Callback set after HelpLoadCallback receives data. On either status or data it closes the
 * loading overlay, shows the help screen's items and renders its text.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class HelpRetryCallback implements ResultCallback
{
    private HelpLoadCallback parent;
    
    HelpRetryCallback(final HelpLoadCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onStatus(final int status) {
        LoadingLayer.close();
        this.parent.screen.setItemsVisible(true);
        this.parent.screen.showText();
    }
    
    @Override
    public final void onData(final Object result) {
        LoadingLayer.close();
        this.parent.screen.setItemsVisible(true);
        this.parent.screen.showText();
    }
}
