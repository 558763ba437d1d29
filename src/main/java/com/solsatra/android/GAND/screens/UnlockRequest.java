/*
 * Result callback and dialog listener for one unlock attempt from PinEntryScreen. Any onStatus
 * call opens an error dialog with this object as its listener, so opening or closing that dialog
 * clears the typed code. Success data must be an IndexedValue holding a ShopItem.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.balance.StringTable;
class UnlockRequest
    implements StateListener, ResultCallback {

    UnlockRequest(PinEntryScreen pinentryscreen)
    {
        owner = pinentryscreen;
    }

    @Override
    public final void onStatus(int i)
    {
        Analytics.track(34);
        ScreenManager.showDialog(StringTable.getString(16438), StringTable.getString(16486), null, this, new UnlockErrorAction(this));
    }

    @Override
    public void onOpen()
    {
        owner.clearInput();
        Analytics.track(31);
    }

    @Override
    public void onClose()
    {
        owner.clearInput();
        Analytics.track(29);
    }

    @Override
    public final void onData(Object obj)
    {
        Analytics.track(82);
        IndexedValue indexedvalue = (IndexedValue)obj;
        IapStateMachine.getInstance().finish();
        PurchaseFlow.purchaseItem((ShopItem)indexedvalue.value);
    }

    final PinEntryScreen owner;
}
