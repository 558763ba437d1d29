/*
 * Wraps the first callback through CallbackWrapper. On success it ignores the data and starts
 * DmkOnline.loadFriendsData with the second callback.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;

class FriendsDataLoadCallback extends CallbackWrapper {
	
	private ResultCallback callback3; 
	
	FriendsDataLoadCallback( ResultCallback callback, ResultCallback callback3 )
	{
		super( callback ); 
		this.callback3 = callback3;
	}
	
	public void onData( Object object )
    {
			DmkOnline.loadFriendsData(callback3);
    }

}
