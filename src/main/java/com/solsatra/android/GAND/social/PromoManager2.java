package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.GuiLayerManager;

public final class PromoManager2
{
  public static String anonymousCredentials;
  public static String facebookId;
  public static boolean rollbackPending = false;
  public static boolean retryPending = false;

  public static void retryIfPending()
  {
    RmsManager.loadRollback();
    if (rollbackPending)
      performRollback();
  }

  public static void requestSwitch()
  {
    GuiLayerManager.showDialog(StringTable.getString(8345), new RollbackAccountListener(), new SavegameConflictSolver());
  }

  public static void clearRollbackData()
  {
    anonymousCredentials = null;
    facebookId = null;
    rollbackPending = false;
    RmsManager.saveRollback();
  }

  public static boolean hasRollbackData()
  {
    return rollbackPending;
  }

  public static void performRollback()
  {
    if (!rollbackPending)
    {
      Log2.reservedLog("RollbackSwitchAccount: Trying to do a rollback but not online or there isn't any rollback data");
      return;
    }
    if ((!OnlineManager.isConnected()) || (!OnlineManager.isLoggedIn()))
    {
      Log2.reservedLog("RollbackSwitchAccount: There is rollback data but not connection to Federation. Will be retried when connection ready");
      return;
    }
    if (OnlineManager.federation.hasCredential(anonymousCredentials))
    {
      OnlineManager.federation.unlinkCredential(null, anonymousCredentials, new RollbackUnlinkCallback());
      return;
    }
    Log2.reservedLog("RollbackSwitchAccount: WARNING: Current account doesn't contain credentials " + anonymousCredentials + ". Deleting Rollback info without any unlinking");
    finishRollback();
  }

  static void finishRollback()
  {
    clearRollbackData();
    OnlineManager.onLogoutFacebook();
    retryPending = true;
  }

  public static void startRollback(String paramString1, String paramString2)
  {
    anonymousCredentials = paramString1;
    facebookId = paramString2;
    rollbackPending = true;
    RmsManager.saveRollback();
  }
}
