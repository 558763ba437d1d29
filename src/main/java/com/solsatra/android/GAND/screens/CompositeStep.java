/*
 * Chains two ActionCallbacks. getIndex calls the first's getIndex and pauses the first only when
 * that returns 0, then returns the second's getIndex. getCount and onPause go to the second alone,
 * and onUpdate updates the first and then the second.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.ActionCallback;

final class CompositeStep implements ActionCallback
{
    private ActionCallback first;
    private ActionCallback second;
    
    CompositeStep(final ShopState cashShopPanel, final ActionCallback first, final ActionCallback second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final int getIndex() {
        if (this.first.getIndex() == 0) {
            this.first.onPause();
        }
        return this.second.getIndex();
    }
    
    @Override
    public final int getCount() {
        return this.second.getCount();
    }
    
    @Override
    public final void onPause() {
        this.second.onPause();
    }
    
    @Override
    public final void onUpdate() {
        this.first.onUpdate();
        this.second.onUpdate();
    }
    
    @Override
    public final void onRelease() {
    }
}
