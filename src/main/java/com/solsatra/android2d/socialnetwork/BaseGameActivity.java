/*
 * Activity base that creates a GameHelper and drives Google sign-in through the activity
 * lifecycle. onCreate creates the helper once and sets it up in place, building a GoogleApiClient
 * for both the Games and Plus clients and registering this activity as the sign-in listener.
 * onStart reattaches the activity and either connects or schedules a failure report, and onStop
 * disconnects and clears the in-progress flags. onActivityResult sends resolution results back
 * into the helper, which then reconnects, disconnects or gives up. onCreate must run before
 * onStart or onStop, because both throw IllegalStateException until setup has happened.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import javax.microedition.midlet.MIDlet;

public abstract class BaseGameActivity extends FragmentActivity implements SignInListener
{
  /**
   * Created lazily in onCreate and shared by every lifecycle method; it stays null until onCreate
   * runs, so onStart and onStop depend on onCreate having run first.
   */
  private GameHelper gameHelper;
  /**
   * Passed to setDebugLogging when the helper is created; nothing shown here changes it from
   * false.
   */
  private boolean debugEnabled = false;

  protected BaseGameActivity()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (gameHelper == null)
    {
      if (gameHelper == null)
      {
        gameHelper = new GameHelper(this);
        gameHelper.setDebugLogging(this.debugEnabled);
      }
    }
    // Setup runs only once per helper; once isSetUp is true, later onCreate calls on the same
    // instance skip this block.
    if (!gameHelper.isSetUp)
    {
      GameHelper setupHelper = this.gameHelper;
      if (setupHelper.isSetUp)
      {
        GameHelper.logError("*** GameHelper ERROR: " + "GameHelper: you cannot call GameHelper.setup() more than once!");
        throw new IllegalStateException("GameHelper: you cannot call GameHelper.setup() more than once!");
      }
      // Registering this activity as the listener makes the helper's notifyListener call
      // onSignInSucceeded or onSignInFailed on the subclass.
      setupHelper.listener = this;
      // The value 3 sets both bits tested by isClientRequested: bit 1 adds the Games API and its
      // scopes and bit 2 adds the Plus API, so both branches below run.
      setupHelper.requestedClients = 3;
      setupHelper.debugLog("GameHelper: Setup: requested clients: " + setupHelper.requestedClients);
      if (setupHelper.clientBuilder == null)
      {
        if (setupHelper.isSetUp)
        {
          GameHelper.logError("*** GameHelper ERROR: " + "GameHelper: you called GameHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
          throw new IllegalStateException("GameHelper: you called GameHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
        }
        // The helper is passed as both the connection callbacks and the failure listener, so the
        // client's events arrive in GameHelper's onConnected, onConnectionSuspended and
        // onConnectionFailed.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(setupHelper.activity, setupHelper, setupHelper);
        if (setupHelper.isClientRequested(1))
        {
          builder.addApi(Games.API, setupHelper.gamesOptions);
          builder.addScope(Games.SCOPE_GAMES);
          builder.addScope(new Scope("profile"));
        }
        if (setupHelper.isClientRequested(2))
        {
          builder.addApi(Plus.API, null);
          builder.addScope(Plus.SCOPE_PLUS_LOGIN);
        }
        setupHelper.clientBuilder = builder;
      }
      // The builder is used once and then dropped; setting isSetUp makes checkSetupCalled stop
      // throwing in onStart and onStop.
      setupHelper.apiClient = setupHelper.clientBuilder.build();
      setupHelper.clientBuilder = null;
      setupHelper.isSetUp = true;
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // The activity is reattached here because onStop nulls it, and resolveConnectionResult needs
    // it to launch a resolution.
    gameHelper.activity = this;
    gameHelper.appContext = getApplicationContext();
    gameHelper.debugLog("GameHelper: onStart");
    gameHelper.checkSetupCalled("onStart");
    // connectOnStart is cleared by giveUp and by the 9002 and cancel paths in onActivityResult,
    // and succeedSignIn sets it again. After such a failure the activity stops connecting
    // automatically and reports failure instead.
    if (gameHelper.connectOnStart)
    {
      // Connect is skipped when the client is already connected; isConnecting marks a connection
      // in flight, which onActivityResult checks before acting on a resolution.
      if (!gameHelper.apiClient.isConnected())
      {
        gameHelper.debugLog("GameHelper: Connecting client.");
        gameHelper.isConnecting = true;
        gameHelper.apiClient.connect();
      }
    }
    else
    {
      gameHelper.debugLog("GameHelper: Not attempting to connect becase mConnectOnStart=false");
      gameHelper.debugLog("GameHelper: Instead, reporting a sign-in failure.");
      // Instead of reporting during onStart, a SignInFailureNotifier for this helper is posted to
      // its handler to run one second later.
      gameHelper.mHandler.postDelayed(new SignInFailureNotifier(gameHelper), 1000L);
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    gameHelper.debugLog("GameHelper: onStop");
    gameHelper.checkSetupCalled("onStop");
    if (gameHelper.apiClient.isConnected())
    {
      gameHelper.debugLog("GameHelper: Disconnecting client due to onStop");
      gameHelper.apiClient.disconnect();
    }
    else
    {
      gameHelper.debugLog("GameHelper: Client already disconnected when we got onStop.");
    }
    // Clearing isConnecting makes a resolution result that arrives after the stop be ignored, and
    // clearing isResolving lets resolveConnectionResult start a fresh resolution later.
    gameHelper.isConnecting = false;
    gameHelper.isResolving = false;
    gameHelper.activity = null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    String requestName;
    // 9001 is the request code that resolveConnectionResult passes to startResolutionForResult; it
    // is named only for the log.
    if (requestCode == 9001)
    {
	    requestName = "RC_RESOLVE";
    }
    else
    {
	    requestName = String.valueOf(requestCode);
    }
    gameHelper.debugLog("GameHelper: onActivityResult: req=" + requestName + ", resp=" + GmsUtils.activityResponseCodeToString(resultCode));
    // Request code 9002 always ends as a failure. It disables connect-on-start, disconnects,
    // records a reason built from the stored result's error code and this result code, and
    // notifies the listener, the same steps as giveUp except for its error-dialog step.
    if (requestCode == 9002)
    {
      gameHelper.debugLog("onAR: responseCode=" + GmsUtils.activityResponseCodeToString(resultCode) + ", so giving up.");
      SignInFailureReason reason = new SignInFailureReason(gameHelper.connectionResult.errorCode, resultCode);
      gameHelper.connectOnStart = false;
      gameHelper.disconnect();
      gameHelper.signInError = reason;
      if (reason.activityResultCode == 10004)
      {
        GmsUtils.printMisconfiguredDebugInfo(gameHelper.appContext);
      }
      gameHelper.isConnecting = false;
      gameHelper.notifyListener(false);
      // The stored connection result is cleared here, whereas giveUp leaves it in place.
      gameHelper.connectionResult = null;
      return;
    }
    if (requestCode == 9001)
    {
        // isResolving is cleared first, even when the result is then ignored, so a later failure
        // can start a new resolution.
        gameHelper.isResolving = false;
        if (!gameHelper.isConnecting)
        {
        	gameHelper.debugLog("GameHelper: onActivityResult: ignoring because we are not connecting.");
        }
		else
		{
			gameHelper.debugLog("GameHelper: javax.microedition.midlet.MIDlet.m_isLaunchGoogle = false");
			// Pairs with resolveConnectionResult, which sets this flag true when it launches the
			// resolution; it is reset only on this connecting path.
			MIDlet.flagD = false;
	        // Both RESULT_OK and the reconnect-required code 10001 retry through connect, which
	        // returns early if the client is already connected.
	        if (resultCode == RESULT_OK)
	        {
	        	gameHelper.debugLog("GameHelper: onAR: Resolution was RESULT_OK, so connecting current client again.");
	        	gameHelper.connect();
	        }
			else
			{
	          if (resultCode == 10001)
	          {
	        	  gameHelper.debugLog("GameHelper: onAR: Resolution was RECONNECT_REQUIRED, so reconnecting.");
	        	  gameHelper.connect();
	          }
			  else
			  {
		          if (resultCode == RESULT_CANCELED)
		          {
		        	  gameHelper.debugLog("GameHelper: onAR: Got a cancellation result, so disconnecting.");
		        	  // A cancel sets userCancelled, which stops onConnectionFailed from resolving
		        	  // later failures that the user did not start.
		        	  gameHelper.userCancelled = true;
		        	  gameHelper.connectOnStart = false;
		        	  gameHelper.userInitiatedSignIn = false;
		        	  gameHelper.signInError = null;
		        	  gameHelper.isConnecting = false;
		        	  gameHelper.apiClient.disconnect();
		        	  // The persisted cancellation count is incremented while this log message is
		        	  // built, so it happens even with debug logging off. With the default maximum
		        	  // of 1, going from 0 to 1 means the next automatic failure is not resolved.
		        	  gameHelper.debugLog("GameHelper: onAR: # of cancellations " + gameHelper.getSignInCancellations() + " --> " + gameHelper.incrementSignInCancellations() + ", max " + gameHelper.maxSignInAttempts);
		        	  gameHelper.notifyListener(false);
		          }
				  else
				  {
					  // Any other result code goes through giveUp, which also prints
					  // misconfiguration info when the code is 10004.
					  gameHelper.debugLog("GameHelper: onAR: responseCode=" + GmsUtils.activityResponseCodeToString(resultCode) + ", so giving up.");
					  gameHelper.giveUp(new SignInFailureReason(gameHelper.connectionResult.errorCode, resultCode));
				  }
			  }
			}
		}
    }
    else{
    	// Request codes other than 9001 and 9002 are left alone here after the super call above.
    	gameHelper.debugLog("GameHelper: onActivityResult: request code not meant for us. Ignoring.");
    }
  }
}
