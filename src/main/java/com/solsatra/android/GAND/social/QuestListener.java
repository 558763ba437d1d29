/*
 * Watches quest progress codes: codes 2 and 3 produce a log line about a quest start or
 * completion, and all other codes are ignored.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.quest.ProgressListener;

public final class QuestListener
  implements ProgressListener
{
  @Override
  public final void onProgress(int paramInt)
  {
    if ((paramInt == 3) || (paramInt == 2))
      Log2.reservedLog("OnlineQuestObserver: Character started or completed a Quest. Check if Push Notification has to be added");
  }
}
