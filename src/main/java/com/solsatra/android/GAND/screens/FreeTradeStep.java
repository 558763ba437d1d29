package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.util.ActionCallback;

/**
 * Callback with nothing to pay; attempt always returns 0 in currency 1.
 */
final class FreeTradeStep implements ActionCallback
{
    FreeTradeStep(final ExchangeMenu exchangeMenu) {
    }
    
    @Override
    public final int attempt() {
        return 0;
    }
    
    @Override
    public final int getCurrency() {
        return 1;
    }
    
    @Override
    public final void onStart() {
    }
    
    @Override
    public final void onFinish() {
    }
    
    @Override
    public final void onCancel() {
    }
}
