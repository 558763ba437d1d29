/*
 * First callback of the help screen's price request. A status report installs HelpErrorCallback as
 * the pending callback. A data result is an IndexedValue; when its index is 10, the Vector it
 * carries goes to the shop flag reset, the starter pack, the progress saver and the price-range
 * update. HelpRetryCallback is then installed to finish.
 */
package com.solsatra.android.GAND.screens;

import java.util.Vector;

import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.callback.ResultCallback;

final class HelpLoadCallback implements ResultCallback
{
    final HelpScreen2 screen;
    
    HelpLoadCallback(final HelpScreen2 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onStatus(final int status) {
        IapStateMachine.getInstance().setPendingCallback(new HelpErrorCallback(this));
    }
    
    @Override
    public final void onData(final Object result) {
        final IndexedValue indexedValue = (IndexedValue)result;
        // Index 7 skips both clearResult and the feed handling; any other index clears the stored
        // result first.
        if (indexedValue.index != 7) {
            IapStateMachine.getInstance().clearResult();
            if (indexedValue.index == 10) {
                ShopState.resetPurchaseFlags((Vector)indexedValue.value, 2);
                StarterPack.onIapFeedReceived((Vector)indexedValue.value);
                ProgressSaver.onIapFeedReceived((Vector)indexedValue.value);
                IapStateMachine.getInstance().updatePriceRange((Vector)indexedValue.value);
            }
        }
        IapStateMachine.getInstance().setPendingCallback(new HelpRetryCallback(this));
    }
}
