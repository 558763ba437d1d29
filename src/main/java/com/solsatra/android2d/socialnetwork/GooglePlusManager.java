/*
 * Static front end over one lazily created GameHelper. It starts sign-in on a background thread,
 * signs out, reads the current player ID and says whether the user is signed in. Its
 * SignInListener methods store the logged-in flag in preferences and raise game events, and on
 * success it also requests a games server auth code. signOut also empties the module's caches and
 * pending lists and, when a UI task is pending, hides the progress UI on the UI thread.
 */
package com.solsatra.android2d.socialnetwork;

import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftDMKP.R;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.wrapper.AppPaths;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.lcdui.BitmapImage;

public final class GooglePlusManager
  implements SignInListener
{
  /**
   * Created on the first getHelper call from the current activity and reused afterwards; every
   * static method reaches the client through it.
   */
  private static GameHelper helper = null;
  private static boolean debugLogging = true;
  private static Player player = null;
  private static ViewGroup overlayView = null;
  /**
   * When true, signOut posts a ProgressHider to the UI thread.
   */
  static boolean uiTaskPending = false;

  static
  {
    new StaticInitHolder();
  }

  private static com.google.android.gms.games.a.a_2 gamesHandle = null;
  private static com.google.android.gms.games.a.c leaderboardsHandle = null;
  private static List<Object> pendingCallbacks = new ArrayList<>();
  private static List<Object> pendingEvents = new ArrayList<>();
  private static HashMap<String, BitmapImage> imageCache = new HashMap<>();
  private static HashMap<String, String> valueCache = new HashMap<>();

  static
  {
    new ArrayList<>();
    new ArrayList<>();
  }

  /**
   * Does nothing if already signed in or a connection is in flight; otherwise it hands off to
   * ResetSignInTask on a new thread.
   */
  public static void startSignIn()
  {
    if ((!isSignedIn()) && (!getHelper().isConnecting))
      new Thread(new ResetSignInTask()).start();
  }

  public static void signOut()
  {

    // The stored logged-in flag and account are cleared first, even when no client is connected.
    AppPaths.savePreference("GPlus_logged_in", Boolean.FALSE, "GooglePlus");
    AppPaths.savePreference("GPlus_logged_in_account", "", "GooglePlus");
    // The client is touched only when isSignedIn holds, which with the Plus client also needs a
    // server token.
    if (isSignedIn())
    {
      GameHelper gameHelper = getHelper();
      if (!gameHelper.apiClient.isConnected())
      {
    	gameHelper.debugLog("GameHelper: signOut: was already disconnected, ignoring.");
      }
      else
      {
	    // Token invalidation runs on a one-off executor and is not awaited, so it may still be
	    // running while the steps below clear the account and disconnect.
	    TokenInvalidateTask invalidateTask = new TokenInvalidateTask(gameHelper);
        try
        {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(invalidateTask);
            executor.shutdown();
        }
        catch (Exception e)
        {
            gameHelper.debugLog("GameHelper: invalidateAccessToken: exception thrown when executings:" + e.toString());
        }

        // Counting a sign-out as a cancellation stops automatic resolution on later connection
        // failures once maxSignInAttempts is reached.
        gameHelper.incrementSignInCancellations();
        if (gameHelper.isClientRequested(2))
        {
          gameHelper.debugLog("GameHelper: Clearing default account on PlusClient.");
          Plus.AccountApi.clearDefaultAccount(gameHelper.apiClient);
        }
        if (gameHelper.isClientRequested(1))
        {
          gameHelper.debugLog("GameHelper: Signing out from the Google API Client.");
          try
          {
        	  Games.signOut(gameHelper.apiClient);
          }
          catch (Exception e)
          {
            gameHelper.debugLog("Sign out on Games Exception: " + e.toString());
          }
        }
        gameHelper.debugLog("Disconnecting client.");
        gameHelper.connectOnStart = false;
        gameHelper.isConnecting = false;
        gameHelper.apiClient.disconnect();
      }
    }
    // Caches and pending lists are cleared whether or not a client was connected.
    pendingEvents.clear();
    pendingCallbacks.clear();
    imageCache.clear();
    valueCache.clear();
    cachedAccountId=null;
    if (uiTaskPending)
      AppPaths.getActivity().runOnUiThread(new ProgressHider());
    player = null;
  }

  static GameHelper getHelper()
  {
    if (helper == null)
    {
      helper = new GameHelper(AppPaths.getActivity());
      helper.setDebugLogging(debugLogging);
    }
    return helper;
  }

  /**
   * Returns null unless signed in; the Player is fetched once and kept in player until signOut
   * clears it.
   */
  public static String getPlayerId()
  {
    String player_id=null;
    if (isSignedIn())
    {
      if (isSignedIn())
      {
        if (player == null)
          player = Games.Players.getCurrentPlayer(getHelper().getApiClient());
      }
      else
      {
        player = null;
      }
      Player localPlayer = player;
      if (localPlayer != null)
    	  player_id=localPlayer.getPlayerId();
    }
    return player_id;
  }
private static String cachedAccountId=null;
  public static String getAccountEmail()
  {
	 return null;
  }
  
  static void setUiTaskPending(boolean pending)
  {
    uiTaskPending = pending;
  }

  static ViewGroup getProgressView()
  {
    return overlayView;
  }

  public static boolean isUiTaskPending()
  {
    return uiTaskPending;
  }

  public static boolean isSignedIn()
  {
	
    return getHelper().isSignedIn();
  }

  /**
   * Clears the stored logged-in flag, then raises event 6 with 12 if the user cancelled and with 8
   * otherwise.
   */
  @Override
  public final void onSignInFailed()
  {
    AppPaths.savePreference("GPlus_logged_in", Boolean.FALSE, "GooglePlus");
    AppPaths.savePreference("GPlus_logged_in_account", "", "GooglePlus");
    if (!getHelper().userCancelled)
      GameEvents.onEvent(6, 0, 8, null, "GPLAY: Sign in fail.");
    else
      GameEvents.onEvent(6, 0, 12, null, "GPLAY: Sign in fail, user cancelled.");
  }


  /**
   * Stores the logged-in flag. If still signed in, it asks for a games server auth code using the
   * client ID from string resources and hands the result to PlayerResultCallback. The success
   * event is raised without waiting for that result.
   */
  @Override
  public final void onSignInSucceeded()
  {
    AppPaths.savePreference("GPlus_logged_in", Boolean.TRUE, "GooglePlus");
    Games.Players.getCurrentPlayer(getHelper().getApiClient());
    getHelper();

    String serverToken = GameHelper.serverToken;
    
    if (isSignedIn()){
	    Games.getGamesServerAuthCode(getHelper().getApiClient(),  AppPaths.getActivity().getString(R.string.game_api_server_client_id)).setResultCallback(new PlayerResultCallback());
    }
    
    GameEvents.onEvent(6, 0, 7, null, "GPLAY: Sign in successful.");
  }

}
