/*
 * On a result it casts the payload to Calendar, so any other type throws ClassCastException, then
 * builds a ServerTimeStamp from that time in epoch milliseconds together with
 * GLLib.getCurrentTime; an error status is ignored.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.social.ServerTimeStamp;
import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;
import java.util.Calendar;

final class TimeSyncListener implements ResultCallback {
   @Override
   public final void onData(Object result) {
      Calendar calendar = (Calendar)result;
      long time = calendar.getTime().getTime();
      new ServerTimeStamp(true, time, GLLib.getCurrentTime());
   }

   @Override
   public final void onStatus(int errorCode) {
   }
}
