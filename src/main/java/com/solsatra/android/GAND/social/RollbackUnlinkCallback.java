/*
 * Receives the result of the unlink request sent by PromoManager2.performRollback. Any status
 * counts as failure: active is cleared and the rollback data stays stored, so performRollback can
 * run again. Data completes the rollback through finishRollback, which clears the stored
 * credentials.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class RollbackUnlinkCallback
  implements ResultCallback
{
  @Override
  public final void onStatus(int status)
  {
    Log2.reservedLog("RollbackSwitchAccount: ERROR when unlinking anoynymous credentials " + PromoManager2.anonymousCredentials + " from Facebook account " + PromoManager2.facebookCredentials + ". Will be retried when connection ready.");
    PromoManager2.active = false;
  }

  @Override
  public final void onData(Object data)
  {
    Log2.reservedLog("RollbackSwitchAccount: Unlinked anoynymous credentials " + PromoManager2.anonymousCredentials + " from Facebook account " + PromoManager2.facebookCredentials);
    PromoManager2.finishRollback();
  }
}
