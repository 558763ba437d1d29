/*
 * Listener for LeaderboardLayer's offline dialog: opening logs analytics event 31 and leaves the
 * leaderboard through the singleton, not the ignored constructor argument, and closing does
 * nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ConfirmListener implements StateListener
{
    ConfirmListener(final LeaderboardLayer leaderboardLayer)
    {
    }
    
    @Override
    public final void onOpen()
    {
        Analytics.trackEvent(31);
        LeaderboardLayer.getInstance().exitLayer();
    }
    
    @Override
    public final void onClose()
    {
    }
}
