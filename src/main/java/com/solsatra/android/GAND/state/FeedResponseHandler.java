/*
 * Receives the result of the IAP request rerun by StateListener.onRetry. Every outcome closes the
 * loading layer. Only a data result with index 10 carries a Vector feed, which goes to the shop,
 * the starter pack and the progress saver.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import java.util.Vector;

final class FeedResponseHandler
    implements com.solsatra.callback.ResultCallback
{

    @Override
    public final void onStatus(int i)
    {
        LoadingLayer.close();
    }

    @Override
    public final void onData(Object obj)
    {
        // onData requires obj to be an IndexedValue; any other type fails this cast. The result is
        // cleared before the index is tested, so any data result is consumed, not only index 10.
        IndexedValue indexedvalue = (IndexedValue)obj;
        IapStateMachine.getInstance().clearResult();
        if(indexedvalue.index == 10)
        {
            ShopState.resetPurchaseFlags((Vector)indexedvalue.value, 2);
            StarterPack.onIapFeedReceived((Vector)indexedvalue.value);
            ProgressSaver.onIapFeedReceived((Vector)indexedvalue.value);
        }
        LoadingLayer.close();
    }

    FeedResponseHandler(StateListener statelistener)
    {
        
    }
}
