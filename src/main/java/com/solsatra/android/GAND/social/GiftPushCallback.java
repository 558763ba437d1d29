/*
 * Handles the result of the friend gift push sent by PushNotificationManager.sendGift; both
 * outcomes are only logged, with any status treated as an error and any data as success.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class GiftPushCallback
  implements ResultCallback
{
  @Override
  public final void onStatus(int status)
  {
    Log2.reservedLog("Sent friend push notification error");
  }

  @Override
  public final void onData(Object data)
  {
    Log2.reservedLog("Sent friend push notification success");
  }
}
