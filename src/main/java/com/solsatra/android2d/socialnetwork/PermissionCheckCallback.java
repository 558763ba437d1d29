/*
 * After login, stores profile and token, updates granted permissions, then reports to GameLauncher
 * whether any newly granted permission is in grantedPermissions.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;

import java.util.Set;

final class PermissionCheckCallback implements FacebookCallback {
  public final void onCancel() {}
  
  public final void onError(FacebookException error) {}
  
  public final void onSuccess(Object rawResult) {
    LoginResult result = (LoginResult)rawResult;
    FacebookManager.currentProfile = Profile.getCurrentProfile();
    FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
    FacebookManager.updateGrantedPermissions(result);
    boolean granted = false;
    Set<String> recent = result.getRecentlyGrantedPermissions();
    if (recent != null) {
      String[] perms = new String[recent.size()];
      recent.toArray(perms);
      // Stops at the first match; recent {a,b} with only b granted yields true. A null or empty
      // set reports false.
      for (int i = 0; i < perms.length; i++) {
        if (granted)
          break; 
        granted = FacebookManager.grantedPermissions.contains(perms[i]);
      } 
    } 
    GameLauncher.setPermissionGranted(granted);
  }
}
