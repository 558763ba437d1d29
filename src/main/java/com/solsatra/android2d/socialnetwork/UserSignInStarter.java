/*
 * Begins a user-initiated Google sign-in on the UI thread, where ResetSignInTask posts it, using
 * GooglePlusManager's GameHelper. It first checks Play services and shows an error dialog if they
 * are unavailable. It then reports success if already connected, ignores the request while a
 * connection is in progress, resumes a pending connection resolution, or starts a fresh connect.
 */
package com.solsatra.android2d.socialnetwork;

import com.google.android.gms.common.GooglePlayServicesUtil;

final class UserSignInStarter
  implements Runnable
{
  UserSignInStarter(ResetSignInTask ignored) {}

  public final void run()
  {
    GameHelper helper = GooglePlusManager.getHelper();
    helper.debugLog("GameHelper: beginUserInitiatedSignIn: resetting attempt count.");
    helper.userCancelled = false;
    // Zero is ConnectionResult.SUCCESS; any other code gets the library's error dialog with
    // request code 9002.
    int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(helper.appContext);
    helper.debugLog("Google: isGooglePlayServicesAvailable returned " + availability);
    if (availability != 0)
    {
      helper.debugLog("Google: Google Play services not available. Show error dialog.");
      if (helper.activity == null)
      {
        helper.debugLog("GameHelper: Google: No Activity. Can't show failure dialog!");
        return;
      }
      GooglePlayServicesUtil.getErrorDialog(availability, helper.activity, 9002, null).show();
      // With connectionResult cleared, a later run starts a new connect instead of resolving an
      // old result.
      helper.connectionResult = null;
      return;
    }
    // Set before the state checks, so the already-connected and already-connecting paths also
    // leave connectOnStart true.
    helper.connectOnStart = true;
    // When isConnected() returns true, the listener hears success at once and no new connection starts.
    if (helper.apiClient.isConnected())
    {
      GameHelper.logWarning("!!! GameHelper WARNING: beginUserInitiatedSignIn() called when already connected. Calling listener directly to notify of success.");
      helper.notifyListener(true);
      return;
    }
    if (helper.isConnecting)
    {
      GameHelper.logWarning("!!! GameHelper WARNING: beginUserInitiatedSignIn() called when already connecting. Be patient! You can only call this method after you get an onSignInSucceeded() or onSignInFailed() callback. Suggestion: disable the sign-in button on startup and also when it's clicked, and re-enable when you get the callback.");
      return;
    }
    helper.debugLog("GameHelper: Starting USER-INITIATED sign-in flow.");
    helper.userInitiatedSignIn = true;
    if (helper.connectionResult != null)
    {
      helper.debugLog("GameHelper: beginUserInitiatedSignIn: continuing pending sign-in flow.");
      // isConnecting is set before resolving or connecting, so a second run during that work stops
      // at the already-connecting guard.
      helper.isConnecting = true;
      helper.resolveConnectionResult();
      return;
    }
    helper.debugLog("GameHelper: beginUserInitiatedSignIn: starting new sign-in flow.");
    helper.isConnecting = true;
    helper.connect();
  }
}
