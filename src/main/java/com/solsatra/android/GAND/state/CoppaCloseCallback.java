/*
 * Passed to the profile refresh that CoppaState starts when it is left; received data starts the
 * promo, and status is ignored.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.social.PromoManager;
import com.solsatra.callback.ResultCallback;

final class CoppaCloseCallback implements ResultCallback
{
  CoppaCloseCallback(CoppaState coppaState) {}
  
  @Override
  public final void onStatus(int status) {}
  
  @Override
  public final void onData(Object data)
  {
    PromoManager.startPromo();
  }
}
