/*
 * Clears the shared GameHelper.serverToken from Google's token cache as a Callable, logging
 * checked failures and always returning null.
 */
package com.solsatra.android2d.socialnetwork;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

import java.io.IOException;
import java.util.concurrent.Callable;

final class TokenInvalidateTask implements Callable {
  private GameHelper helper;

  TokenInvalidateTask(GameHelper helper) {
    this.helper = helper;
  }

  private Void invalidateToken() {
    try {
      // The finally block nulls serverToken on success, after each logged checked exception, and
      // also when an unchecked exception escapes to the caller of call.
      GoogleAuthUtil.invalidateToken(helper.appContext, GameHelper.serverToken);
    } catch (GooglePlayServicesAvailabilityException e) {
      helper.debugLog("GameHelper: invalidateAccessToken: exception thrown:" + e.toString());
      return null;
    } catch (GoogleAuthException e) {
      helper.debugLog("GameHelper: invalidateAccessToken: exception thrown:" + e.toString());
      return null;
    } catch (IOException e) {
      helper.debugLog("GameHelper: invalidateAccessToken: exception thrown:" + e.toString());
      return null;
    } finally {
      GameHelper.serverToken = null;
    }
    return null;
  }

  public final Object call() {
    return invalidateToken();
  }
}
