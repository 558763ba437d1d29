/*
 * Error-dialog listener for IAP failures during gameplay; it is a different type from
 * screens.listener.StateListener. Back closes the loading layer and returns 0, and the default
 * button is 1. Retry reruns the IAP request, whose result FeedResponseHandler handles. Cancel
 * closes the store when ShopState has an instance. Both retry and cancel then call
 * TycoonGameState.logTurnState.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.util.ErrorDialogListener;

final class StateListener
    implements ErrorDialogListener
{
    @Override
    public final int onBack()
    {
        LoadingLayer.close();
        return 0;
    }

    @Override
    public final int getDefaultButton()
    {
        return 1;
    }

    @Override
    public final void onRetry()
    {
        IapStateMachine.getInstance().runRequest(new FeedResponseHandler(this));
        TycoonGameState.logTurnState();
    }

    @Override
    public final void onCancel()
    {
        // The instance check keeps cancel from calling closeStore on a missing shop.
        if(ShopState.getInstance() != null)
            ShopState.getInstance().closeStore();
        TycoonGameState.logTurnState();
    }

    @Override
    public final void onClose()
    {
    }

    private TycoonGameState state;

    StateListener(TycoonGameState tycoongamestate)
    {
        state = tycoongamestate;
    }
}
