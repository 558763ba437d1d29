/*
 * Keeps a pending account-switch rollback in static state. startRollback stores two credential
 * strings, sets switchPending and persists them through RmsManager. performRollback runs only
 * while a rollback is pending and the online service is connected and logged in. If the current
 * account holds the stored credential, it sends an unlink request and sets active until
 * RollbackUnlinkCallback reports back; otherwise it finishes at once. finishRollback clears and
 * saves the data, logs out and sets retryPending.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;

public final class PromoManager2
{
  public static String anonymousCredentials;
  public static String facebookCredentials;
  public static boolean switchPending = false;
  public static boolean retryPending = false;
  /** True while a rollback's unlink request is running; the loading step waits on it. */
  public static boolean active = false;

  public static void retryIfPending()
  {
    // Reloads the stored rollback data first, so switchPending reflects what was saved before the
    // decision is made.
    RmsManager.loadRollback();
    if (switchPending)
      performRollback();
  }

  public static void requestSwitch()
  {
    // The dialog's listener and SavegameConflictSolver handle the player's answer.
    ScreenManager.showDialog(StringTable.getString(8345), new RollbackAccountListener(), new SavegameConflictSolver());
  }

  public static void clearRollbackData()
  {
    anonymousCredentials = null;
    facebookCredentials = null;
    switchPending = false;
    RmsManager.saveRollback();
  }

  public static boolean hasRollbackData()
  {
    return switchPending;
  }

  public static void performRollback()
  {
    if (!switchPending)
    {
      Log2.reservedLog("RollbackSwitchAccount: Trying to do a rollback but not online or there isn't any rollback data");
      return;
    }
    if ((!DmkOnline.isConnected()) || (!DmkOnline.isLoggedIn()))
    {
      Log2.reservedLog("RollbackSwitchAccount: There is rollback data but not connection to Federation. Will be retried when connection ready");
      return;
    }
    // If the account lacks the credential, there is nothing to unlink, so the rollback data is
    // dropped directly.
    if (DmkOnline.federationWorker.hasCredential(anonymousCredentials))
    {
      active = true;
      DmkOnline.federationWorker.unlinkCredential(null, anonymousCredentials, new RollbackUnlinkCallback());
      return;
    }
    Log2.reservedLog("RollbackSwitchAccount: WARNING: Current account doesn't contain credentials " + anonymousCredentials + ". Deleting Rollback info without any unlinking");
    finishRollback();
  }

  /**
   * Package-private so RollbackUnlinkCallback can complete the rollback after a successful unlink.
   */
  static void finishRollback()
  {
    active = false;
    clearRollbackData();
    DmkOnline.logoutFacebook();
    retryPending = true;
  }

  public static void startRollback(String anonymous, String facebook)
  {
    anonymousCredentials = anonymous;
    facebookCredentials = facebook;
    switchPending = true;
    RmsManager.saveRollback();
  }

  /** A rollback is stored and can run now that the player is logged in. */
  public static boolean hasPromo()
  {
    return switchPending;
  }

  public static void showPromo()
  {
    performRollback();
  }

  /** A stored rollback is waiting (login failed): the player is asked to switch back. */
  public static boolean hasPendingPromo()
  {
    // False while an unlink is running, so the switch dialog is not offered during it.
    return switchPending && !active;
  }

  public static void showPendingPromo()
  {
    requestSwitch();
  }

  /** Loading step: stops waiting when the connection is gone. */
  public static void update()
  {
    // Clearing active on disconnect lets hasPendingPromo report the rollback again instead of
    // waiting for the unlink result.
    if (!DmkOnline.isConnected())
      active = false;
  }
}
