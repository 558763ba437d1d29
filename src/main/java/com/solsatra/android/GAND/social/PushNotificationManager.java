/*
 * Prepares localized gift push texts and sends friend gift pushes. loadTexts first counts and
 * names the supported languages. It then loads each language's text pack in turn and keeps the
 * gift title and body strings per language slot, unloading texts between packs; all of this runs
 * under Log2.lock. sendGift asks the federation worker to push a gift notification to a receiver.
 * The request carries fixed fallback texts, keys for localized texts and extra data naming the
 * sender, and its result goes to GiftPushCallback.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.GLLib;

public final class PushNotificationManager
{
  /**
   * Names of supported languages in slot order; slot n in titleValues and bodyValues belongs to
   * the same language because both loops skip unsupported ids in the same way.
   */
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
      int loadedCount = 0;
      // Probes at most 100 language slots
      for (int language = 0; ; language++)
      {
        // Once every slot is filled, the per-language text arrays are allocated and the scan ends.
        if (loadedCount >= languageNames.length)
        {
          titleValues = new String[StringTable.getLanguageCount()][];
          bodyValues = new String[StringTable.getLanguageCount()][];
          break;
        }
        if (language > 100)
        {
          Log2.log("PushNotificationTexts", "Error loading texts");
          break;
        }
        if (StringTable.isLanguageSupported(language))
        {
          StringTable.getLanguageCode(language);
          String languageName = StringTable.getLanguageName(language);
          if (languageName.equals(""))
            languageName = "";
          languageNames[loadedCount] = languageName;
          Log2.log("PushNotificationTexts", "Language loaded: " + languageNames[loadedCount]);
          loadedCount++;
        }
      }
      // Current texts are unloaded before the first pack is loaded and again after each pack is
      // read.
      GLLib.unloadTexts();
      int slot = 0;
      // Slots fill in the order of supported language ids, e.g. with only ids 0 and 3 supported,
      // id 3 fills slot 1.
      for (int language = 0; slot < StringTable.getLanguageCount(); language++)
      {
        if (language > 100)
        {
          Log2.log("PushNotificationTexts", "Error loading texts");
          break;
        }
        if (StringTable.isLanguageSupported(language))
        {
          String languageCode = StringTable.getLanguageCode(language);
          Log2.log("PushNotificationTexts", "Loading lang " + slot + ", " + languageCode);
          GLLib.loadTextPack(languageCode, 2);
          titleValues[slot] = new String[giftTitleKeys.length];
          // Index 0 matches the single key in giftTitleKeys, as the body index does for
          // giftBodyKeys.
          titleValues[slot][0] = GLLib.getString(8256);
          Log2.log("PushNotificationTexts", "Loaded String s_titleValues: " + titleValues[slot][0]);
          bodyValues[slot] = new String[giftBodyKeys.length];
          bodyValues[slot][0] = GLLib.getString(8257);
          Log2.log("PushNotificationTexts", "Loaded String s_bodyValues: " + bodyValues[slot][0]);
          GLLib.unloadTexts();
          slot++;
        }
      }
    }
  }

  public static void sendGift(String receiver)
  {
    Log2.log("PushNotificationTexts", "Sending a gift to " + receiver);
    // The trailing array alternates keys and values: sender name, credentials, action gift and a
    // sound; 86400000 ms equals 24 hours.
    OnlineManager.federationWorker.sendPushNotification(null, receiver, "launch", launchArg, "A friend sent you a gift", "Hey pal, you have a gift waiting for you!", "PN_FRIEND_GIFT_TITLE", "PN_FRIEND_GIFT_MSG", 50, 86400000L, new String[] { "name", OnlineManager.federationWorker.getUserName(), "credentials", OnlineManager.getCredentials(), "action", "gift", "sound", "sfx_push_notification" }, new GiftPushCallback());
  }
}
