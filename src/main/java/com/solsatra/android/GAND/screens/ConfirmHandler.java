/*
 * Dialog listener that PurchaseScreen passes to the dialog it opens for command 14. onOpen logs
 * event 31, clears the daily reward progress and advances from that cleared state, and hides the
 * purchase layer. It then shows the confirm layer with widgets 3 and 4, shows the level info title
 * and saves under mask 2048. onClose only logs event 29.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ConfirmHandler implements StateListener
{
    ConfirmHandler(PurchaseScreen purchaseScreen) {
    }

    @Override
    public final void onOpen() {
        Analytics.logEvent(31);
		
        // reset the daily reward progress
        DailyRewardManager.currentDay = 0;
        DailyRewardManager.previousDay = -1;
        DailyRewardManager.rewardReady = false;
        DailyRewardManager.lastDay = -1;
        DailyRewardManager.nextDay = -1;
		// Runs only after all five fields above are cleared, so it starts from day 0.
		DailyRewardManager.advance();
		
		if (PurchaseScreen.getInstance().isVisible())
		{
			PurchaseScreen.getInstance().activateLayer(false);
		}
		
		final ConfirmScreen confirmScreen = ConfirmScreen.getInstance();
		confirmScreen.getWidget(4).setVisible(true);
		confirmScreen.getWidget(3).setVisible(true);
		confirmScreen.activateLayer(true);
		
		LevelInfoScreen.getInstance().showTitle();
		RmsManager.saveMask(2048);
		
		PurchaseScreen.getInstance().activateLayer(false);
    }
    
    @Override
    public final void onClose() {
        Analytics.logEvent(29);
    }
}
