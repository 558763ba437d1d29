/*
 * Listener for the offline notice in PurchaseMenu3. Opening it logs event 101, closing it does
 * nothing, and the menu argument is not kept.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class PurchasePromptListener implements StateListener
{
    PurchasePromptListener(PurchaseMenu3 purchaseMenu3)
    {        
    }

    @Override
    public void onOpen()
    {
        Analytics.logEvent(101);
    }

    @Override
    public void onClose()
    {
    }
    
}
