/*
 * Starts DmkOnline.loadPlayingFriends once the preceding load succeeds, ignoring the data. A
 * failure is only logged, so no further step runs and nothing is reported onward.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

class PlayingFriendsLoadCallback implements ResultCallback {
			
		public void onStatus( int errorType )
		{
			Log2.log("DMKOnline: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ERROR: COULDNT LOAD THE COMPLETE DATA (PLAYING FRIENDS) !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!. ErrorType: "+errorType);

		}
		
        public void onData( Object object )
        {
              DmkOnline.loadPlayingFriends();
        }
}
