package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.util.ActionCallback;

/**
 * Runs two callbacks as one; the result and currency come from the second.
 */
final class CompositeStep implements ActionCallback
{
    private ActionCallback first;
    private ActionCallback second;
    
    CompositeStep(final CashShopPanel cashShopPanel, final ActionCallback first, final ActionCallback second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final int attempt() {
        // The first callback's onStart only runs when its attempt returns 0, and the second is
        // attempted either way.
        if (this.first.attempt() == 0) {
            this.first.onStart();
        }
        return this.second.attempt();
    }
    
    @Override
    public final int getCurrency() {
        return this.second.getCurrency();
    }
    
    @Override
    public final void onStart() {
        this.second.onStart();
    }
    
    @Override
    public final void onFinish() {
        this.first.onFinish();
        this.second.onFinish();
    }
    
    @Override
    public final void onCancel() {
    }
}
