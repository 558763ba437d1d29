/*
 * Handles the IAP request run by StateFacebookLogin.checkIapRegion and returns control to the
 * owner's continueWithFacebookLogin. onData routes on the result index: 10 hands out the feed, 2
 * and 7 continue at once, and any other index opens a dialog built from the Integer error code in
 * value. The dialog receives this object as its StateListener, and its onOpen also continues the
 * login, so an error does not stop the chain.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.engine.Log2;
import java.util.Vector;

class IapResultHandler
    implements StateListener, com.solsatra.callback.ResultCallback
{

    @Override
    public final void onStatus(int i)
    {
        // An error status is only logged; the login goes on without the IAP feed.
        Log2.print((new StringBuilder()).append("State_InitialFacebookLogin: continueWithCheckForIapRegion() --> Default case: IAP run ERROR result. Error code = ").append(i).toString());
        owner.continueWithFacebookLogin();
    }

    @Override
    public void onOpen()
    {
        owner.continueWithFacebookLogin();
    }

    @Override
    public void onClose()
    {
    }

    @Override
    public final void onData(Object obj)
    {
        IndexedValue indexedvalue = (IndexedValue)obj;
        switch(indexedvalue.index)
        {
        // The default case uses break rather than return, so an unrecognised index reaches the
        // error-dialog code after the switch.
        default:
            Log2.print((new StringBuilder()).append("State_InitialFacebookLogin: continueWithCheckForIapRegion() --> Default case: IAP run SUCCESS result = ").append(indexedvalue.index).toString());
            break;

        // Feed ready: the result is cleared first, then the same Vector is passed, with flag 2, to
        // the shop and to the starter-pack and progress-saver hooks before the login continues.
        case 10: // '\n'
            Log2.print("State_InitialFacebookLogin: continueWithCheckForIapRegion() --> IAP run SUCCESS result = IAP_FEED_READY");
            IapStateMachine.getInstance().clearResult();
            ShopState.resetPurchaseFlags((Vector)indexedvalue.value, 2);
            StarterPack.onIapFeedReceived((Vector)indexedvalue.value);
            ProgressSaver.onIapFeedReceived((Vector)indexedvalue.value);
            owner.continueWithFacebookLogin();
            return;

        case 2: // '\002'
            Log2.print("State_InitialFacebookLogin: continueWithCheckForIapRegion() --> IAP run SUCCESS result = IAP_REQUEST_SENT");
            IapStateMachine.getInstance().clearResult();
            owner.continueWithFacebookLogin();
            return;

        // Unlike cases 10 and 2, a purchase result continues without clearResult, so the state
        // machine keeps that result.
        case 7: // '\007'
            Log2.print("State_InitialFacebookLogin: continueWithCheckForIapRegion() --> IAP run SUCCESS result = IAP_ITEM_PURCHASED");
            owner.continueWithFacebookLogin();
            return;
        }
        IapStateMachine.getInstance().clearResult();
        // value must be an Integer here. For example, an unknown index with value 3 shows
        // getErrorMessage(3) in the dialog.
        int i = ((Integer)indexedvalue.value).intValue();
        // The dialog also gets StringTable entry 16486, this handler as its listener, and an
        // IapRetryRequest.
        ScreenManager.showDialog(IapStateMachine.getInstance().getErrorMessage(i), StringTable.getString(16486), null, this, new IapRetryRequest(this));
    }

	/**
	 * Login state that every path returns to; final and set by the constructor.
	 */
	final StateFacebookLogin owner;
    IapResultHandler(StateFacebookLogin statefacebooklogin)
    {
		owner = statefacebooklogin;
    }
}
