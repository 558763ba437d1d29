package com.solsatra.android2d.socialnetwork;

import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Starts a user-initiated sign-in on the UI thread; the constructor argument is ignored.
 */
final class UserSignInStarter
  implements Runnable
{
  UserSignInStarter(ResetSignInTask paramResetSignInTask) {}

  public final void run()
  {
    GameHelper localGameHelper = GooglePlusManager.getHelper();
    localGameHelper.debugLog("GameHelper: beginUserInitiatedSignIn: resetting attempt count.");
    localGameHelper.userCancelled = false;
    int i = GooglePlayServicesUtil.isGooglePlayServicesAvailable(localGameHelper.appContext);
    localGameHelper.debugLog("Google: isGooglePlayServicesAvailable returned " + i);
    // Any nonzero result means Play services cannot be used, so an error dialog replaces the
    // connect.
    if (i != 0)
    {
      Dialog localDialog = null;
      localGameHelper.debugLog("Google: Google Play services not available. Show error dialog.");
      // Without an activity no dialog can be shown, and connectionResult is left unchanged.
      if (localGameHelper.activity == null)
      {
        localGameHelper.debugLog("GameHelper: Google: No Activity. Can't show failure dialog!");
        return;
      }
      // Request code 9002 tags the dialog's result when it comes back to the activity.
      localDialog = GooglePlayServicesUtil.getErrorDialog(i, localGameHelper.activity, 9002, null);
      localDialog.show();
      // Dropping the stored result makes the next attempt start a new connect instead of resolving
      // it.
      localGameHelper.connectionResult = null;
      return;
    }
    // Set before the checks below, so it stays true even when they return early.
    localGameHelper.connectOnStart = true;
    // When isConnected() returns true, the listener hears success at once and no new connection starts.
    if (localGameHelper.apiClient.isConnected())
    {
      GameHelper.logWarning("!!! GameHelper WARNING: beginUserInitiatedSignIn() called when already connected. Calling listener directly to notify of success.");
      localGameHelper.notifyListener(true);
      return;
    }
    // A second call while connecting is ignored; wait for that attempt's callback.
    if (localGameHelper.isConnecting)
    {
      GameHelper.logWarning("!!! GameHelper WARNING: beginUserInitiatedSignIn() called when already connecting. Be patient! You can only call this method after you get an onSignInSucceeded() or onSignInFailed() callback. Suggestion: disable the sign-in button on startup and also when it's clicked, and re-enable when you get the callback.");
      return;
    }
    localGameHelper.debugLog("GameHelper: Starting USER-INITIATED sign-in flow.");
    localGameHelper.userInitiatedSignIn = true;
    // A stored connection result is resolved instead of starting a new connect.
    if (localGameHelper.connectionResult != null)
    {
      localGameHelper.debugLog("GameHelper: beginUserInitiatedSignIn: continuing pending sign-in flow.");
      localGameHelper.isConnecting = true;
      localGameHelper.resolveConnectionResult();
      return;
    }
    localGameHelper.debugLog("GameHelper: beginUserInitiatedSignIn: starting new sign-in flow.");
    localGameHelper.isConnecting = true;
    localGameHelper.connect();
  }
}
