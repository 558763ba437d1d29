/*
 * ActionCallback whose getIndex always returns 0 and getCount returns 1, with empty onPause,
 * onUpdate and onRelease. ExchangeMenu hands it to ShopState.requestCash for currency 1 offers.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.ActionCallback;

final class FreeExchangeStep implements ActionCallback
{
    FreeExchangeStep(final ExchangeMenu exchangeMenu) {
    }
    
    @Override
    public final int getIndex() {
        return 0;
    }
    
    @Override
    public final int getCount() {
        return 1;
    }
    
    @Override
    public final void onPause() {
    }
    
    @Override
    public final void onUpdate() {
    }
    
    @Override
    public final void onRelease() {
    }
}
