/*
 * Calls Analytics.trigger(35) each time the listened screen opens. onClose does nothing, and the
 * constructor keeps nothing from the game state passed to it.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ActionListener
    implements StateListener
{

    @Override
    public final void onOpen()
    {
        Analytics.trigger(35);
    }

    @Override
    public final void onClose()
    {
    }

    ActionListener(TycoonGameState tycoongamestate)
    {
        
    }
}
