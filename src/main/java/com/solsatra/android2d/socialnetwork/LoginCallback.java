/*
 * After a successful login, stores the current profile and access token in FacebookManager and
 * updates its granted permissions from the result. Cancel and error are ignored.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

final class LoginCallback implements FacebookCallback {
  public final void onCancel() {}
  
  public final void onError(FacebookException error) {}
  
  public final void onSuccess(Object rawResult) {
    LoginResult result = (LoginResult)rawResult;
    FacebookManager.currentProfile = Profile.getCurrentProfile();
    FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
    FacebookManager.updateGrantedPermissions(result);
    for (String perm : FacebookManager.accessToken.getPermissions()) {} 
  }
}
