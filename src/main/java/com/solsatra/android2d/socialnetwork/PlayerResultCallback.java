/*
 * Reads the server auth code from a GetServerAuthCodeResult and then calls GameLauncher.onInit,
 * whether the code is present, null or empty.
 */
package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class PlayerResultCallback
  implements ResultCallback
{
  @Override
  public final void onResult(Result result)
  {
    String str = ((com.google.android.gms.games.GetServerAuthCodeResult) result).getCode();
    if ((str == null) || (str.isEmpty()))
    {
      GameLauncher.onInit();
      return;
    }
    GameLauncher.onInit();
  }
}
