/*
 * Fetches a Google OAuth access token for the signed-in account and finishes the GameHelper
 * sign-in with it. The token is stored in the static GameHelper.serverToken. A non-null token
 * leads to succeedSignIn. Every other outcome except a user-recoverable error ends in giveUp with
 * a SignInFailureReason.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

final class TokenFetchTask implements Runnable {
  private GameHelper helper;

  TokenFetchTask(GameHelper helper) {
    this.helper = helper;
  }

  public final void run() {
    try {
      if (helper.isClientRequested(2)) {
        // GoogleAuthUtil.getToken blocks on network I/O and throws if called on the main thread,
        // so run needs a worker thread.
        GameHelper.serverToken = GoogleAuthUtil.getToken(helper.appContext, Plus.AccountApi.getAccountName(helper.apiClient), "oauth2:https://www.googleapis.com/auth/plus.login");
      } else {
        GameHelper.serverToken = null;
        helper.debugLog("GameHelper: Google: No Plus Client => no access token");
      }

      if (GameHelper.serverToken != null) {
        helper.debugLog("GameHelper: Google: GetAccessToken: received");
        helper.succeedSignIn();
      } else {
        // Code 30 is used for every failure here that carries no Play services status code of its
        // own.
        helper.giveUp(new SignInFailureReason(30));
      }
    } catch (GooglePlayServicesAvailabilityException e) {
      // This catch and the next must come before GoogleAuthException because both extend it; here
      // the exception's status code becomes the failure code.
      helper.giveUp(new SignInFailureReason(e.connectionStatusCode));
    } catch (UserRecoverableAuthException e) {
      // Let the user resolve the problem, e.g. by granting the requested permission
      helper.activity.startActivityForResult(e.intent != null ? new Intent(e.intent) : null, 9001);
    } catch (IOException e) {
      helper.debugLog("GameHelper: Google: Error getting token! IOException:" + e.toString());
      helper.giveUp(new SignInFailureReason(30));
    } catch (GoogleAuthException e) {
      helper.debugLog("GameHelper: Google: Error getting token! GoogleAuthException:" + e.toString());
      helper.giveUp(new SignInFailureReason(30));
    } catch (Exception e) {
      helper.debugLog("GameHelper: Google: Error getting token:" + e.toString());
      helper.giveUp(new SignInFailureReason(30));
    }
  }
}
