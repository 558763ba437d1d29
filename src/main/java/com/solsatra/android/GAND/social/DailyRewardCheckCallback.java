/*
 * Takes the number of days since the last daily reward and stores it in Bonuses, but only while a
 * daily reward is available. Null data and failures are only logged, and nothing is stored.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class DailyRewardCheckCallback implements ResultCallback {

	DailyRewardCheckCallback()
	{
		
	}
	
	@Override
	public void onData(Object data) {
		if( data != null )
		{
			Integer elapsedDays = (Integer) data;
			if( Bonuses.isDailyRewardAvailable() )
				Bonuses.setDaysSinceLastReward(elapsedDays);
			Log2.log("DMKOnline: DAYS passed since last Daily Reward" + elapsedDays );
		}
		
	}

	@Override
	public void onStatus(int codeerror) {
		Log2.log("DMKOnline: Couldn't check for daily reward timing");
		
	}

}
