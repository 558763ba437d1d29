/*
 * When the screen opens, logs an analytics event, grants the current day's reward, starts a new
 * day and turns off the info layer; closing logs another event.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.screens.LevelInfoScreen;
import com.solsatra.android.GAND.screens.listener.StateListener;

public final class DailyRewardListener implements StateListener {

	@Override
	public final void onOpen() {
		Analytics.track(31);
		DailyRewardManager.grantReward(DailyRewardManager.currentDay);
		DailyRewardManager.startDay();
		LevelInfoScreen.getInstance().activateLayer(false);
	}

	@Override
	public final void onClose() {
		Analytics.track(29);
	}
}
