/*
 * Forwards the login outcome to GameLauncher as a code and label: cancel is 4, error is 2 and also
 * logs out, success is 1. On success it first stores the current profile and access token in
 * FacebookManager, then calls its onResume and records the permissions granted in the result.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;

final class FacebookLoginCallback
  implements FacebookCallback
{
  @Override
  public final void onCancel()
  {
    GameLauncher.notifyFacebookState(4, "CANCEL");
  }

  @Override
  public final void onError(FacebookException facebookexception)
  {
    GameLauncher.notifyFacebookState(2, "ERROR");
    LoginManager.getInstance().logOut();
  }

  @Override
  public final void onSuccess(Object obj)
  {
    LoginResult result = (LoginResult)obj;
    FacebookManager.currentProfile = Profile.getCurrentProfile();
    FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
    GameLauncher.notifyFacebookState(1, "OPENED");
    FacebookManager.onResume();
    FacebookManager.updateGrantedPermissions(result);
  }
}
