package com.solsatra.android2d.socialnetwork;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import javax.microedition.midlet.MIDlet;

/**
 * Drives one GameHelper from the activity lifecycle. Subclasses receive the sign-in results
 * through SignInListener.
 */
public abstract class BaseGameActivity extends FragmentActivity implements SignInListener
{
  private GameHelper gameHelper;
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
      GameHelper localGameHelper = this.gameHelper;
    }
    // Setup happens inline and only once per helper. isSetUp is what lets checkSetupCalled in
    // onStart and onStop pass.
    if (!gameHelper.isSetUp)
    {
      GameHelper setupHelper = this.gameHelper;
      if (setupHelper.isSetUp)
      {
        GameHelper.logError("*** GameHelper ERROR: " + "GameHelper: you cannot call GameHelper.setup() more than once!");
        throw new IllegalStateException("GameHelper: you cannot call GameHelper.setup() more than once!");
      }
      setupHelper.listener = this;
      // 3 sets bits 1 and 2, so the builder below adds both the Games and the Plus APIs and
      // scopes.
      setupHelper.requestedClients = 3;
      setupHelper.debugLog("GameHelper: Setup: requested clients: " + setupHelper.requestedClients);
      if (setupHelper.clientBuilder == null)
      {
        if (setupHelper.isSetUp)
        {
          GameHelper.logError("*** GameHelper ERROR: " + "GameHelper: you called GameHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
          throw new IllegalStateException("GameHelper: you called GameHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
        }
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
      // The builder is dropped after the build, and isSetUp is set last, so a builder can only be
      // created before setup completes.
      setupHelper.apiClient = setupHelper.clientBuilder.build();
      setupHelper.clientBuilder = null;
      setupHelper.isSetUp = true;
    }
  }

  /**
   * onStop clears the activity, so it is attached again here on every start. Throws
   * IllegalStateException if setup did not run in onCreate.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    GameHelper localGameHelper = this.gameHelper;
    localGameHelper.activity = this;
    localGameHelper.appContext = getApplicationContext();
    localGameHelper.debugLog("GameHelper: onStart");
    localGameHelper.checkSetupCalled("onStart");
    int sdkVersion = Build.VERSION.SDK_INT;
    if (localGameHelper.connectOnStart)
    {
      if (!localGameHelper.apiClient.isConnected())
      {
        localGameHelper.debugLog("GameHelper: Connecting client.");
        localGameHelper.isConnecting = true;
        localGameHelper.apiClient.connect();
      }
    }
    else
    {
      localGameHelper.debugLog("GameHelper: Not attempting to connect becase mConnectOnStart=false");
      localGameHelper.debugLog("GameHelper: Instead, reporting a sign-in failure.");
      // When connectOnStart is false, a sign-in failure is reported one second later instead of
      // connecting.
      localGameHelper.mHandler.postDelayed(new SignInFailureNotifier(localGameHelper), 1000L);
    }
  }

  /**
   * Clears the connecting and resolving flags along with the activity, so a restart begins from a
   * clean state.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    GameHelper localGameHelper = this.gameHelper;
    localGameHelper.debugLog("GameHelper: onStop");
    localGameHelper.checkSetupCalled("onStop");
    if (localGameHelper.apiClient.isConnected())
    {
      localGameHelper.debugLog("GameHelper: Disconnecting client due to onStop");
      localGameHelper.apiClient.disconnect();
    }
    else
    {
      localGameHelper.debugLog("GameHelper: Client already disconnected when we got onStop.");
    }
    localGameHelper.isConnecting = false;
    localGameHelper.isResolving = false;
    localGameHelper.activity = null;
  }

  /**
   * 9001 matches the request code that resolveConnectionResult passes when it starts a resolution.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    GameHelper localGameHelper = this.gameHelper;
    String str;
    if (requestCode == 9001)
    {
	    str = "RC_RESOLVE";
    }
    else
    {
	    str = String.valueOf(requestCode);
    }
    localGameHelper.debugLog("GameHelper: onActivityResult: req=" + str + ", resp=" + GmsUtils.activityResponseCodeToString(resultCode));
    if (requestCode == 9002)
    {
      localGameHelper.debugLog("onAR: responseCode=" + GmsUtils.activityResponseCodeToString(resultCode) + ", so giving up.");
      // connectionResult must be non-null here. It is cleared once the failure is reported.
      SignInFailureReason localSignInFailureReason = new SignInFailureReason(localGameHelper.connectionResult.errorCode, resultCode);
      localGameHelper.connectOnStart = false;
      localGameHelper.disconnect();
      localGameHelper.signInError = localSignInFailureReason;
      if (localSignInFailureReason.activityResultCode == 10004)
      {
        GmsUtils.printMisconfiguredDebugInfo(localGameHelper.appContext);
      }
      localGameHelper.isConnecting = false;
      localGameHelper.notifyListener(false);
      localGameHelper.connectionResult = null;
      return;
    }
    if (requestCode == 9001)
    {
        // Cleared first, so a later connection failure can start a new resolution.
        localGameHelper.isResolving = false;
        if (!localGameHelper.isConnecting)
        {
        	localGameHelper.debugLog("GameHelper: onActivityResult: ignoring because we are not connecting.");
        }
		else
		{
			localGameHelper.debugLog("GameHelper: javax.microedition.midlet.MIDlet.m_isLaunchGoogle = false");
			// Set to true in resolveConnectionResult when the resolution is launched, and reset
			// here once its result arrives.
			MIDlet.flagD = false;
	        if (resultCode == RESULT_OK)
	        {
	        	localGameHelper.debugLog("GameHelper: onAR: Resolution was RESULT_OK, so connecting current client again.");
	        	localGameHelper.connect();
	        }
			else
			{
	          if (resultCode == 10001)
	          {
	        	  localGameHelper.debugLog("GameHelper: onAR: Resolution was RECONNECT_REQUIRED, so reconnecting.");
	        	  localGameHelper.connect();
	          }
			  else
			  {
		          if (resultCode == RESULT_CANCELED)
		          {
		        	  localGameHelper.debugLog("GameHelper: onAR: Got a cancellation result, so disconnecting.");
		        	  // A cancellation turns off connecting on start for the rest of the session.
		        	  localGameHelper.userCancelled = true;
		        	  localGameHelper.connectOnStart = false;
		        	  localGameHelper.userInitiatedSignIn = false;
		        	  localGameHelper.signInError = null;
		        	  localGameHelper.isConnecting = false;
		        	  localGameHelper.apiClient.disconnect();
		        	  // incrementSignInCancellations runs while this string is built, so the
		        	  // persisted count grows even when debug logging is off.
		        	  localGameHelper.debugLog("GameHelper: onAR: # of cancellations " + localGameHelper.getSignInCancellations() + " --> " + localGameHelper.incrementSignInCancellations() + ", max " + localGameHelper.maxSignInAttempts);
		        	  localGameHelper.notifyListener(false);
		          }
				  else
				  {
					  localGameHelper.debugLog("GameHelper: onAR: responseCode=" + GmsUtils.activityResponseCodeToString(resultCode) + ", so giving up.");
					  localGameHelper.giveUp(new SignInFailureReason(localGameHelper.connectionResult.errorCode, resultCode));
				  }
			  }
			}
		}
    }
    else{
    	localGameHelper.debugLog("GameHelper: onActivityResult: request code not meant for us. Ignoring.");
    }
  }
}
