/*
 * Counts whole days since the stored progress time. When at least one day has passed, it updates
 * the stored times and passes the count to callback2. The server time is used when positive;
 * otherwise the local time is compared with GLLib.getCurrentTime.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;

import java.util.Calendar;

class ResourceTimerCallback extends CallbackWrapper
{
	private ResultCallback callback2; 
	
	ResourceTimerCallback( ResultCallback callback, ResultCallback callback2 )
	{
		super( callback ); 
		this.callback2 = callback2;
	}

	public void onData( Object object )
    {
		// The data must be a Calendar; its millisecond time becomes the new reference stored by
		// updateTimes.
		long currentTime = ((Calendar)object).getTime().getTime();
		if( DmkOnline.userData.progressCounters.serverTime > 0 )
		{
			int elapsedDays = Log2.daysBetween( DmkOnline.userData.progressCounters.serverTime, currentTime);
			if( elapsedDays > 0 )
			{
				DmkOnline.userData.progressCounters.updateTimes( true, currentTime );
				callback2.onData(elapsedDays);
			}
		}
		else
		{
			int elapsedDays = Log2.daysBetween(DmkOnline.userData.progressCounters.localTime, GLLib.getCurrentTime());
			if( elapsedDays > 0 )
			{
				DmkOnline.userData.progressCounters.updateTimes( false, currentTime );
				callback2.onData(elapsedDays);
			}
		}
    }
}
