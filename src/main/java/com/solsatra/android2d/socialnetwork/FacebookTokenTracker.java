/*
 * Reports code 3, "CLOSED", to GameLauncher whenever the current access token becomes null, such
 * as after logout; other token changes are ignored.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;

final class FacebookTokenTracker extends AccessTokenTracker
{
  @Override
  public final void onCurrentAccessTokenChanged(AccessToken accesstoken1, AccessToken accesstoken2)
  {
    if (accesstoken2 == null)
      GameLauncher.notifyFacebookState(3, "CLOSED");
  }
}
