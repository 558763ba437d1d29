package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.GLLib;

public final class PushNotificationManager
{
  public static String[] languageNames;
  public static String[] giftTitleKeys = { "PN_FRIEND_GIFT_TITLE" };
  public static String[][] titleValues;
  public static String[] giftBodyKeys = { "PN_FRIEND_GIFT_MSG" };
  public static String[][] bodyValues;
  public static String launchArg = "";
  /** Push sender id the device registers with (application property "GCM-Sender-Id"). */
  public static String senderId = GLLib.getAppProperty("GCM-Sender-Id");

  public static void loadTexts()
  {
    synchronized (Log2.lock)
    {
      languageNames = new String[StringTable.getLanguageCount()];
      int i1 = 0;
      // Probes at most 100 language slots
      for (int i2 = 0; ; i2++)
      {
        if (i1 >= languageNames.length)
        {
          titleValues = new String[StringTable.getLanguageCount()][];
          bodyValues = new String[StringTable.getLanguageCount()][];
          break;
        }
        if (i2 > 100)
        {
          Log2.log("PushNotificationTexts", "Error loading texts");
          break;
        }
        if (StringTable.isLanguageSupported(i2))
        {
          StringTable.getLanguageCode(i2);
          String str = StringTable.getLanguageName(i2);
          if (str.equals(""))
            str = "";
          languageNames[i1] = str;
          Log2.log("PushNotificationTexts", "Language loaded: " + languageNames[i1]);
          i1++;
        }
      }
      GLLib.unloadTexts();
      int i3 = 0;
      for (int i4 = 0; i3 < StringTable.getLanguageCount(); i4++)
      {
        if (i4 > 100)
        {
          Log2.log("PushNotificationTexts", "Error loading texts");
          break;
        }
        if (StringTable.isLanguageSupported(i4))
        {
          String str = StringTable.getLanguageCode(i4);
          Log2.log("PushNotificationTexts", "Loading lang " + i3 + ", " + str);
          GLLib.loadTextPack(str, 2);
          titleValues[i3] = new String[giftTitleKeys.length];
          titleValues[i3][0] = GLLib.getString(8256);
          Log2.log("PushNotificationTexts", "Loaded String s_titleValues: " + titleValues[i3][0]);
          bodyValues[i3] = new String[giftBodyKeys.length];
          bodyValues[i3][0] = GLLib.getString(8257);
          Log2.log("PushNotificationTexts", "Loaded String s_bodyValues: " + bodyValues[i3][0]);
          GLLib.unloadTexts();
          i3++;
        }
      }
    }
  }

  public static void sendGift(String receiver)
  {
    Log2.log("PushNotificationTexts", "Sending a gift to " + receiver);
    OnlineManager.federationWorker.sendPushNotification(null, receiver, "launch", launchArg, "A friend sent you a gift", "Hey pal, you have a gift waiting for you!", "PN_FRIEND_GIFT_TITLE", "PN_FRIEND_GIFT_MSG", 50, 86400000L, new String[] { "name", OnlineManager.federationWorker.getUserName(), "credentials", OnlineManager.getCredentials(), "action", "gift", "sound", "sfx_push_notification" }, new GiftPushCallback());
  }
}
