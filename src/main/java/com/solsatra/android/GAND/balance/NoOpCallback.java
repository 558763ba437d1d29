/*
 * Callback that does nothing: its three hooks are empty, getCount reports 1 and getIndex 0;
 * Inventory keeps one shared instance for gem payments.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.engine.ActionCallback;

final class NoOpCallback implements ActionCallback {
    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final int getIndex() {
        return 0;
    }

    @Override
    public final void onPause() {
    }
}
