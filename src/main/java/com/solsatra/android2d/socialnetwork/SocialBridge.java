/*
 * Routes the game's social calls to one backend chosen by the static platform value. A value of 1
 * sends them to FacebookManager, and 6 sends sign-in, sign-out, connection state and player id to
 * GooglePlusManager. Queries that the active backend doesn't serve return false, 0 or null.
 * showMessage and refreshState post their work to the activity's UI thread.
 */
package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.AppPaths;

import javax.microedition.midlet.MIDlet;

public final class SocialBridge
{
  /**
   * Defaults to 1, and nothing in this class changes it.
   */
  static int platform = 1;
  
  public static void initialize(String appId, String appSecret)
  {
    if (platform == 1) {
      FacebookManager.initialize(appId, appSecret);
    }
  }
  
  public static void showMessage(String message, String title)
  {
    AppPaths.getActivity().runOnUiThread(new ShowMessageRunnable(message, title));
  }
  
  public static int getPlatform()
  {
    return platform;
  }
  
  public static void initialize()
  {
    // Set before any platform check, so it becomes 1 on every platform.
    MIDlet.pendingCount = 1;
    if (platform == 1) {
      FacebookManager.logIn();
    }
    // The loop body returns at once, so it acts as an if: only platform 6 reaches the Google call
    // below.
    while (platform != 6) {
      return;
    }
    GooglePlusManager.startSignIn();
  }
  
  public static void start()
  {
    if (platform == 1) {
      FacebookManager.logOut();
    }
    while (platform != 6) {
      return;
    }
    GooglePlusManager.signOut();
  }
  
  public static boolean isConnected()
  {
    boolean bool = false;
    if (platform == 1) {
      bool = FacebookManager.isLoggedIn();
    }
    // Platform 1 returns the FacebookManager result here; only platform 6 falls through to
    // GooglePlusManager.
    while (platform != 6) {
      return bool;
    }
    return GooglePlusManager.isSignedIn();
  }
  
  public static void refreshState()
  {
    // The platform is captured as the runnable's mode, so a later change to platform does not
    // affect a refresh that is already posted.
    AppPaths.getActivity().runOnUiThread(new RefreshRunnable(platform));
  }
  
  public static boolean isReady()
  {
    boolean bool = false;
    if (platform == 1) {
      bool = FacebookManager.isSignedOut();
    }
    return bool;
  }
  
  public static boolean isBusy()
  {
    boolean bool = false;
    if (platform == 1) {
      bool = FacebookManager.isReady();
    }
    return bool;
  }
  
  public static boolean isAvailable()
  {
    boolean bool = false;
    if (platform == 1) {
      bool = FacebookManager.isPhotosReady();
    }
    return bool;
  }
  
  public static Person getCurrentPerson()
  {
    Person localPerson = null;
    if (platform == 1) {
      localPerson = FacebookManager.getCurrentUser();
    }
    return localPerson;
  }
  
  public static String getPlayerId()
  {
    String str = null;
    if (platform == 1) {
      str = FacebookManager.getAccessTokenString();
    }
    // Platform 1 yields the Facebook access token string, platform 6 the Google account email, and
    // any other value null.
    while (platform != 6) {
      return str;
    }
    return GooglePlusManager.getAccountEmail();
  }
  
  public static int getStatus()
  {
    int i = 0;
    if (platform == 1) {
      i = FacebookManager.getFriendsLoadState();
    }
    return i;
  }
  
  public static int getLastErrorCode()
  {
    int i = 0;
    if (platform == 1) {
      i = FacebookManager.getFriendCount();
    }
    return i;
  }
  
  public static void setPageSize(int pageSize)
  {
    if (platform == 1) {
      FacebookManager.setPageSize(pageSize);
    }
  }
  
  public static void setFriendsLimit(int friendsLimit)
  {
    if (platform == 1) {
      FacebookManager.setFriendsLimit(friendsLimit);
    }
  }
  
  public static Person getPersonAt(int index)
  {
    Person localPerson = null;
    if (platform == 1) {
      localPerson = FacebookManager.getFriend(index);
    }
    return localPerson;
  }
}
