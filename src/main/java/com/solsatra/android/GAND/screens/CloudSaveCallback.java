/*
 * Handles the cloud-save result for CustomerCareGift. A status callback logs a failure and a data
 * callback does not, but both call finishProcessing, so the gift is applied either way.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class CloudSaveCallback implements ResultCallback
{
    private CustomerCareGift screen;

    CloudSaveCallback(CustomerCareGift screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onStatus(int statusExtra)
    {
        Log2.reservedLog("[CCGIFT] Cloud save FAILED");
        screen.finishProcessing();
    }

    @Override
    public final void onData(Object data)
    {
        screen.finishProcessing();
    }
}
