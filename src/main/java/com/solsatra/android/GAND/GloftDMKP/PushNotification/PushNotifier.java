/*
 * Builds, shows, schedules and cancels push notifications, and keeps all of its bookkeeping in the
 * "GLPN" SharedPreferences file. init stores a weak reference to the activity, which most public
 * setters read, and seeds default flags. If no registration id exists it registers for one, and it
 * then passes the launching intent to handleIntent. createIntent turns an incoming push into an
 * intent, and showNotification displays it, stacks "launch" and "info" messages per group and
 * hands the content to GameLauncher. Delayed pushes go through processPushData to Label, and their
 * ids are stored per group so that loadGroupPushes can cancel them. User ids, group ids and local
 * push ids are each stored as a "|"-terminated string and read back with StringTokenizer.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.wrapper.Store;
import com.solsatra.android.wrapper.AppPaths;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.microedition.midlet.MIDlet;

public class PushNotifier
{
  /**
   * Extras that handleIntent builds from a qualifying intent. Each such intent replaces the
   * previous bundle.
   */
  private static Bundle pendingExtras;
  /**
   * Set by init. Every public method that calls activityRef.get() needs init to have run first and
   * the activity to still be alive.
   */
  private static WeakReference<Activity> activityRef;
  /**
   * Set to true by init and by showNotification for the game-launching types. launchFromIntent
   * clears it before handling an intent in-process. handleIntent copies it into pn_launch_game as
   * 1 or 0.
   */
  private static boolean launchingGame = false;
  /**
   * Copied by handleIntent from the pn_goto_multiplayer extra, which createIntent sets only for
   * type "play".
   */
  private static boolean gotoMultiplayer = false;
  public static boolean pushEnabled = false;
  public static String pushToken = null;
  public static boolean customSoundEnabled = false;
  public static String customSoundName = null;
  public static boolean onlineEnabled = false;
  public static String onlineToken = null;
  private static PushNotifier instance = null;
  public static String clientIdKey = "CLIENTID";
  /**
   * Codes that setLanguage accepts, compared after upper-casing. Any code not in this list is
   * stored as "en".
   */
  private static String[] supportedLanguages = { "EN", "FR", "DE", "ES", "IT", "BR", "PT", "TR", "RU", "PL", "ZT", "JA", "ZH", "KO", "TH", "VI", "AR", "TK", "ID", "ES_LATAM" };
  /**
   * createChannel picks one of these three channel ids.
   */
  static String channelDefault = "GL_Channel";
  static String channelSilent = "GL_Channel_Silent";
  static String channelCustom = "GL_Channel_Custom";
  /**
   * Below Froyo, init skips remote registration and only records a status code.
   */
  private static boolean isOldSdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
  /**
   * Only slots 2 and 5 are written here. processPushData sets slot 2 when scheduling fails, and
   * init and resetStatus set slot 5.
   */
  private static int[] statusCodes = new int[7];

  /**
   * Returns one of three channels. The custom channel is used when a custom sound is enabled and
   * exists as a raw resource, the silent channel during quiet time, and the default channel
   * otherwise. Android keeps a created channel's sound and importance fixed, so changing them here
   * only affects channel ids that have not been created yet.
   */
  private static NotificationChannel createChannel(Context context)
  {
    String channelId = channelDefault;
    String channelName = "Acme Notification";
    Uri localUri;
    AudioAttributes localAudioAttributes;
    if ((customSoundEnabled) && (customSoundName != null))
    {
      localAudioAttributes = null;
      localUri = null;
      try
      {
        // getIdentifier returns 0 when no raw resource has that name, so the custom channel is
        // chosen only for a sound that is packaged with the app.
        if (context.getResources().getIdentifier(customSoundName, "raw", context.getPackageName()) > 0)
        {
          localUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + customSoundName);
          localAudioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
          channelId = channelCustom;
          channelName = "Acme Custom Notification";
        }
        else
        {
          localAudioAttributes = null;
          localUri = null;
        }
      }
      catch (Exception localException)
      {
      }
    }
    else
    {
      localAudioAttributes = null;
      localUri = null;
    }
    int importance;
    // The silent channel uses low importance, while the default and custom channels use the
    // default. The silent check overrides the custom sound, so the custom channel is never chosen
    // in that case.
    if (PushPreferences.isQuietTime(context))
    {
      channelId = channelSilent;
      channelName = "Acme Silent Notification";
      importance = NotificationManager.IMPORTANCE_LOW;
    }
    else
    {
      importance = NotificationManager.IMPORTANCE_DEFAULT;
    }
    NotificationChannel localNotificationChannel = new NotificationChannel(channelId, channelName, importance);
    // Only the custom channel gets an explicit sound, so the default and silent channels keep the
    // system sound.
    if (channelId.equals(channelCustom))
      localNotificationChannel.setSound(localUri, localAudioAttributes);
    localNotificationChannel.setDescription("Acme");
    localNotificationChannel.enableLights(true);
    localNotificationChannel.setLightColor(Color.RED);
    localNotificationChannel.setShowBadge(true);
    localNotificationChannel.enableVibration(true);
    localNotificationChannel.setVibrationPattern(new long[] { 100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L });
    return localNotificationChannel;
  }

  /**
   * Returns null when the UserID key is absent. Otherwise it returns the tokens, and
   * StringTokenizer skips empty tokens, so "anonymous:1|facebook:2|" yields two entries and ""
   * yields an empty list.
   */
  private static List<String> getUserIds(Context context)
  {
    List<String> userIds = null;
    String str = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).getString("UserID", null);
    if (str != null)
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(str, "|");
      userIds = new ArrayList<String>();
      while (localStringTokenizer.hasMoreTokens())
        userIds.add(localStringTokenizer.nextToken());
    }
    return userIds;
  }

  /**
   * Reads the group list that saveGroupId writes, and returns null when it has never been written.
   */
  private static List<String> getGroupIds(Context context)
  {
    List<String> groupIds = null;
    String str = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).getString("PN_GroupId", null);
    if (str != null)
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(str, "|");
      groupIds = new ArrayList<String>();
      while (localStringTokenizer.hasMoreTokens())
        groupIds.add(localStringTokenizer.nextToken());
    }
    return groupIds;
  }

  /**
   * A Has-Push-Notification app property that is present but not "1" forces the flag to false. An
   * absent property leaves the caller's value unchanged. Disabling also runs loadGroupPushes to
   * cancel the stored local pushes.
   */
  public static void setPushEnabled(boolean enabled)
  {
    Context context = activityRef.get();
    String str = MIDlet.activeMidlet.getAppProperty("Has-Push-Notification");
    if ((str != null) && (str.compareTo("1") != 0))
      enabled = false;
    SharedPreferences.Editor editor = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    editor.putBoolean("enablePushNotification", enabled);
    editor.commit();
    if (!enabled)
      loadGroupPushes();
  }

  public static void setOnlineEnabled(boolean enabled)
  {
    SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    editor.putBoolean("pn_online_enable", enabled);
    editor.commit();
  }

  /**
   * Maps a push type to an intent, and type must be non-null. "url" and "igpcode" open the link
   * with a VIEW intent, or return an empty NEW_TASK intent if the link is empty or building the
   * VIEW intent fails. "play" and "launch" target PushIntentReceiver. "autodownload" returns null.
   * Any other type targets PushDeleteReceiver.
   */
  public static Intent createIntent(Context context, String type, String link, Bundle content)
  {
    Intent intent = null;
    if ((type.equals("url")) || (type.equals("igpcode")))
    {
      if (!isEmpty(link))
      {
        try
        {
          if (type.equals("igpcode"))
          {
            // AppPaths needs a context before getCountry and getUdid are called.
            if (AppPaths.getContext() == null)
              AppPaths.setContext(context);
            String country = AppPaths.getCountry();
            String device = Build.MANUFACTURER + "_" + Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String language = Locale.getDefault().getLanguage();
            // PN_GAME_VERSION is written by init. Before init has run, the default "" is appended.
            String gameVersion = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).getString("PN_GAME_VERSION", "");
            link = link + "&udid=" + AppPaths.getUdid();
            link = link + "&hdidfv=" + AppPaths.getHdidfv();
            // Each parameter starts with "&", so the link keeps whatever query string it already
            // has.
            link = link + "&d=" + device + "&f=" + osVersion + "&country=" + country + "&lg=" + language + "&game_ver=" + gameVersion + "&igp_rev=1005";
          }
          intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
          // A new task is needed to start an activity from a non-activity context.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          return intent;
        }
        catch (Exception localException)
        {
        }
      }
      intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    else if ((type.equals("play")) || (type.equals("launch")))
    {
      // START_FROM_PUSH is the extra that makes handleIntent notify GameLauncher and Store.
      intent = new Intent(context, PushIntentReceiver.class);
      if (content != null)
        intent.putExtra("pn_data_bundle", content);
      if (type.equals("play"))
        intent.putExtra("pn_goto_multiplayer", true);
      intent.putExtra("START_FROM_PUSH", true);
    }
    else if (!type.equals("autodownload"))
    {
      intent = new Intent(context, PushDeleteReceiver.class);
      if (content != null)
        intent.putExtra("pn_data_bundle", content);
    }
    return intent;
  }

  /**
   * Returns the id that Label.scheduleLocalPush gives, or "e" when nothing was scheduled. A null
   * content sets status 1005. An unparseable or non-positive delay sets status 1006. A delay above
   * Label.maxScheduleDelay returns "e" without setting a status. An empty delay means one second.
   */
  public static String processPushData(Context context, Bundle content, String delay, int groupId)
  {
    String username = new String();
    String body = new String();
    String extraParams = new String();
    String[] fields = new String[3];
    if (content != null)
    {
      for (String key : content.keySet())
      {
        if (key.equals("body"))
        {
          body = content.getString("body");
          continue;
        }
        if (key.equals("username"))
        {
          username = content.getString("username");
          continue;
        }
        // Every other key with a string value becomes an X_ parameter. For example, key "gift"
        // with value "a b" appends "&X_gift=a+b", because URLEncoder turns a space into "+".
        if ((!isEmpty(key)) && (content.getString(key) != null))
          extraParams = extraParams + "&X_" + key + "=" + urlEncode(content.getString(key));
      }
      fields[0] = username;
      fields[1] = body;
      fields[2] = extraParams;
    }
    else
    {
      fields = null;
    }
    if (fields != null)
    {
      String delayText = isEmpty(delay) ? "1" : delay;
      int delaySeconds = 0;
      try
      {
        // A value that does not parse leaves delaySeconds at 0, which takes the 1006 branch.
        delaySeconds = Integer.parseInt(delayText);
      }
      catch (Exception localException)
      {
      }
      if (delaySeconds > 0)
      {
        SharedPreferences localSharedPreferences = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localSharedPreferences.edit();
        String perDay = null;
        String infoPushId = null;
        for (String key : content.keySet())
        {
          if (key.equals("infopush"))
          {
            infoPushId = content.getString("infopush");
            continue;
          }
          if (key.equals("per_of_day"))
            perDay = content.getString("per_of_day");
        }
        // The info_ and count_ keys are set only the first time an infopush id is seen. A
        // non-numeric per_of_day makes Integer.parseInt throw out of this method.
        if ((infoPushId != null) && (perDay != null) && (!localSharedPreferences.contains("info_" + infoPushId)))
        {
          editor.putInt("info_" + infoPushId, Integer.parseInt(perDay));
          editor.putInt("count_" + infoPushId, 0);
          editor.commit();
        }
        if (delaySeconds <= Label.maxScheduleDelay)
        {
          String type = content.getString("type");
          if (!isEmpty(type))
          {
            // The type offsets the group. For example, groupId 0 with type "launch" becomes 101,
            // is stored as pn_group_ID "101", and the push id is appended to LocalPNType_101.
            if (type.equals("launch"))
              groupId += 101;
            else if (type.equals("info"))
              groupId += 201;
          }
          content.putString("pn_group_ID", Integer.toString(groupId));
          // Both timestamps come from Label.getTimeAfter: "0" gives the creation time and the
          // delay gives the schedule time.
          content.putString("creation_time", Label.getTimeAfter("0"));
          content.putString("schedule_time", Label.getTimeAfter(Integer.toString(delaySeconds)));
          String pushId = Label.scheduleLocalPush(content, delaySeconds);
          saveLocalPushType(context, pushId, Integer.toString(groupId));
          // Records the offset group id so that loadGroupPushes can later find and cancel this
          // group's pushes.
          saveGroupId(context, groupId);
          return pushId;
        }
      }
      else
      {
        statusCodes[2] = 1006;
      }
    }
    else
    {
      statusCodes[2] = 1005;
    }
    "e".compareTo("e");
    return "e";
  }

  /**
   * Copies every key and value into a Bundle, casting both to String, so a non-String entry throws
   * ClassCastException. It then schedules the result in group 0.
   */
  public static String processPushHashtable(Hashtable paramHashtable, String delay, String paramString2, boolean paramBoolean)
  {
    Bundle localBundle = new Bundle();
    Enumeration localEnumeration = paramHashtable.keys();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      localBundle.putString((String)localObject, (String)paramHashtable.get(localObject));
    }
    return processPushData(activityRef.get(), localBundle, delay, 0);
  }

  /**
   * Shows one notification. content must be non-null. "launch" and "info" pushes on newer SDKs are
   * stacked per group under id groupId+32. Every other push uses the rotating notificationID
   * counter. After posting, the method advances the matching counter and passes the content plus
   * the id to GameLauncher.
   */
  public static void showNotification(Context context, String body, String title, String type, Intent launchIntent, Bundle content)
  {
    long now = System.currentTimeMillis();
    int stackCount = 0;
    int groupId = -1;
    String[] lines = null;
    Intent deleteIntent = null;
    String groupIdText = content.getString("pn_group_ID");
    if (!isEmpty(groupIdText))
    {
      try
      {
        groupId = Integer.parseInt(groupIdText);
      }
      catch (Exception localException)
      {
      }
    }
    SharedPreferences prefs = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
    int unstacked = 0;
    int notificationId;
    // Types other than "launch" and "info", and SDKs below Honeycomb MR2, never stack.
    if (((!type.equals("launch")) && (!type.equals("info"))) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2))
    {
      notificationId = prefs.getInt("notificationID", 0);
    }
    else
    {
      if (groupId == -1)
      {
        // With no parseable group id, receive="user" leaves the push unstacked on a rotating id.
        // Otherwise "launch" uses group 100 and "info" uses group 200.
        String receive = content.getString("receive");
        if ((!isEmpty(receive)) && (receive.equals("user")))
          unstacked = 1;
        if (unstacked == 0)
        {
          if (type.equals("launch"))
            groupId = 100;
          else
            groupId = 200;
        }
        launchIntent.putExtra("pn_online", "1");
      }
      else
      {
        // Any parsed group id is folded into 101 or 201 by type. For example, a stored "105" with
        // type "launch" ends up under notification id 133.
        groupId = type.equals("launch") ? 101 : 201;
        launchIntent.putExtra("pn_online", "0");
      }
      if (unstacked == 0)
      {
        // grouped notifications use the group id shifted past the 32 rotating ids
        notificationId = groupId + 32;
        // The default of 1 means the first message of a group has no history lines. For example,
        // group 100 reads PN_stackID_132.
        stackCount = prefs.getInt("PN_stackID_" + Integer.toString(notificationId), 1);
        // A stored 0 comes from the counter wrapping at 32 below, and is read back as 31.
        if (stackCount == 0)
          stackCount = 31;
        lines = new String[stackCount];
        // The newest message always goes in the last slot. Slots 0..stackCount-2 are refilled
        // from the stored history keys _1.._(stackCount-1), oldest first. For example, with
        // stackCount=3, keys _1 and _2 fill slots 0 and 1, and this message fills slot 2.
        lines[(stackCount - 1)] = body;
        for (int n = 0; n < stackCount - 1; n++)
          lines[n] = prefs.getString("PN_stackMSG_" + Integer.toString(notificationId) + "_" + Integer.toString(n + 1), "");
        // clearGroupFromIntent reads the same pn_group_ID extra to reset the stack.
        deleteIntent = new Intent(context, PushDeleteReceiver.class);
        deleteIntent.putExtra("pn_group_ID", Integer.toString(groupId));
        launchIntent.putExtra("pn_group_ID", Integer.toString(groupId));
      }
      else
      {
        notificationId = prefs.getInt("notificationID", 0);
      }
    }
    String infoSmsDemo = content.getString("infosmsdemo");
    if (!isEmpty(infoSmsDemo))
    {
      boolean discountPrice = false;
      try
      {
        // discount_price is true only when infosmsdemo is exactly "discount_price".
        discountPrice = infoSmsDemo.equals("discount_price");
      }
      catch (Exception localException)
      {
      }
      launchIntent.putExtra("discount_price", discountPrice);
    }
    IconResources.load(context);
    launchIntent.putExtra("pn_lib_intent", true);
    launchIntent.putExtra("pn_title", title);
    BaseNotification builder;
    // The builder class depends on the SDK level: below Honeycomb, below Jelly Bean, or newer.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
      builder = new CompatNotification(context);
    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      builder = new PlatformNotification(context);
    else
      builder = new StyledNotification(context);
    builder.title = title;
    builder.message = body;
    builder.when = now;
    builder.autoCancel = true;
    // The count is shown only when more than one message is stacked.
    if (stackCount > 1)
      builder.number = stackCount;
    if (lines != null)
      builder.lines = lines;
    if (deleteIntent != null)
      builder.deleteIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    if ((!type.equals("play")) && (!type.equals("launch")) && (!type.equals("info")))
    {
      // Types other than "play", "launch" and "info" open launchIntent exactly as createIntent
      // built it.
      builder.contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    else
    {
      if (MIDlet.activeMidlet == null)
        launchIntent.setClassName("com.solsatra.android.GAND.GloftDMKP", "com.solsatra.android.GAND.GloftDMKP.Start");
      else
        launchIntent.setClassName("com.solsatra.android.GAND.GloftDMKP", "com.solsatra.android.GAND.GloftDMKP.Start");
      // REORDER_TO_FRONT is added only on SDK 23 through 29. Other levels get NEW_TASK alone.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R))
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      else
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Recorded here so that handleIntent reports pn_launch_game as 1 when the game starts from
      // this notification.
      launchingGame = true;
      launchIntent.setAction("android.intent.action.MAIN");
      launchIntent.addCategory("android.intent.category.LAUNCHER");
      builder.contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    Notification notification = builder.build();
    // "notification" is the value of Context.NOTIFICATION_SERVICE.
    NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
    // Notification channels exist only from API 26, the first level above N_MR1.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
      notificationManager.createNotificationChannel(createChannel(context));
    // Posting with an id that is already shown replaces that notification, so a stack is redrawn
    // with its updated lines.
    notificationManager.notify(notificationId, notification);
    SharedPreferences.Editor editor = prefs.edit();
    if (((!type.equals("launch")) && (!type.equals("info"))) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB))
    {
      notificationId++;
      // The rotating id wraps at 32: id 31 becomes 32 % 32 = 0. Rotating ids therefore stay in 0
      // to 31, below the grouped ids 132, 133, 232 and 233.
      editor.putInt("notificationID", notificationId % 32);
    }
    else if (unstacked == 0)
    {
      // This stores the current message under slot stackCount%32 and advances the counter to
      // (stackCount+1)%32. For example, with stackCount=1, key _1 is written and the counter
      // becomes 2, so the next message in this group reads _1 as its history. A counter of 31
      // rolls to 0, which the read above turns back into 31.
      editor.putString("PN_stackMSG_" + Integer.toString(notificationId) + "_" + Integer.toString(stackCount % 32), body);
      editor.putInt("PN_stackID_" + Integer.toString(notificationId), (stackCount + 1) % 32);
    }
    else
    {
      notificationId++;
      editor.putInt("notificationID", notificationId % 32);
    }
    editor.commit();
    Bundle listenerData = new Bundle();
    if (content != null)
    {
      listenerData.putAll(content);
      // Listeners get the id the next notification will use, or the stack id for grouped pushes,
      // because notificationId was advanced above.
      listenerData.putString("notificationID", "" + notificationId);
      // bundleToHashtable drops null values and always adds username and body.
      Hashtable listenerTable = bundleToHashtable(listenerData);
      try
      {
        // Any exception from the listener is caught, so the notification and the counters are not
        // affected.
        GameLauncher.onPushReceived(listenerTable);
      }
      catch (Exception localException)
      {
        new StringBuilder("Exception:").append(localException.toString());
      }
    }
  }

  /**
   * For example, name "welcome" and language "fr" are stored under PN_TEMPLATE_welcome_fr.
   */
  public static void setTemplate(String name, String language, String value)
  {
    SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    editor.putString("PN_TEMPLATE_" + name + "_" + language, value);
    editor.commit();
  }

  /**
   * Looks up the stored push list for groupId+101, then groupId+201, then groupId itself. It
   * cancels each PN_LID_ id and deletes the list key, then returns 0. It returns 1 when no list
   * exists, when an id lacks the PN_LID_ prefix, or when cancelling throws. For example,
   * loadGroupPushes passes the stored "101", which checks 202, then 302, then 101.
   */
  private static int processLocalPushes(int groupId)
  {
    List<String> pushIds;
    if (getLocalPushList(activityRef.get(), Integer.toString(groupId + 101)) != null)
    {
      pushIds = getLocalPushList(activityRef.get(), Integer.toString(groupId + 101));
      groupId += 101;
    }
    else if (getLocalPushList(activityRef.get(), Integer.toString(groupId + 201)) != null)
    {
      pushIds = getLocalPushList(activityRef.get(), Integer.toString(groupId + 201));
      groupId += 201;
    }
    else
    {
      pushIds = getLocalPushList(activityRef.get(), Integer.toString(groupId));
    }
    if (pushIds != null)
    {
      for (String pushId : pushIds)
      {
        int i = 1;
        try
        {
          if ((!isEmpty(pushId)) && (pushId.startsWith("PN_LID_")))
          {
            Label.cancelLocalPush(pushId);
            continue;
          }
          return 1;
        }
        catch (Exception localException)
        {
          return i;
        }
      }
      String str = "LocalPNType_" + Integer.toString(groupId);
      SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
      // Putting null removes the key, so getLocalPushList returns null for this group afterwards.
      editor.putString(str, null);
      editor.commit();
      getLocalPushList(activityRef.get(), Integer.toString(groupId));
      return 0;
    }
    return 1;
  }

  public static boolean isEmpty(String text)
  {
    return (text == null) || (text.length() == 0);
  }

  /**
   * Returns "" when encoding throws.
   */
  private static String urlEncode(String value)
  {
    String str = "";
    try
    {
      str = URLEncoder.encode(value, "UTF-8");
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  /**
   * The loop counts up to the index of the match, so i equals the array length when nothing
   * matches. For example, "Br" matches BR and is stored as "pt", "es_latam" is stored as "le", and
   * "xx" is stored as "en".
   */
  public static void setLanguage(String language)
  {
    String upperCode = language.toUpperCase();
    int i = 0;
    for (int j = 0; (j < supportedLanguages.length) && (!upperCode.equals(supportedLanguages[j])); j++)
      i++;
    String storedCode;
    if (i >= supportedLanguages.length)
    {
      storedCode = "en";
    }
    else
    {
      String lowerCode = language.toLowerCase();
      if (lowerCode.equals("br"))
        lowerCode = "pt";
      storedCode = lowerCode.equals("es_latam") ? "le" : lowerCode;
    }
    SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    editor.putString("pn_language", storedCode);
    editor.commit();
  }

  /**
   * Appends the id only if an equal entry is not already stored, then rewrites the whole list. For
   * example, "anonymous:1|" plus "facebook:2" becomes "anonymous:1|facebook:2|".
   */
  public static void addUserId(String userId)
  {
    List<String> userIds = getUserIds(activityRef.get());
    if (userIds == null)
      userIds = new ArrayList<String>();
    Iterator<String> localIterator = userIds.iterator();
    boolean bool = false;
    while (localIterator.hasNext())
    {
      if (localIterator.next().equals(userId))
      {
        bool = true;
        break;
      }
    }
    if (!bool)
    {
      userIds.add(userId);
      String str = "";
      Iterator<String> localIterator2 = userIds.iterator();
      while (localIterator2.hasNext())
        str = str + localIterator2.next() + "|";
      SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
      editor.putString("UserID", str);
      editor.commit();
    }
  }

  /** Records an account type ("anonymous", "facebook") whose user ids receive pushes. */
  public static void registerAccountType(String accountType)
  {
    SharedPreferences localSharedPreferences = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE);
    String str = localSharedPreferences.getString("PN_AccountTypes", "");
    // The leading "|" lets the first entry match, and wrapping the type in bars avoids partial
    // matches. For example, with "anonymous|" stored, "anon" is still added.
    if (("|" + str).indexOf("|" + accountType + "|") < 0)
      localSharedPreferences.edit().putString("PN_AccountTypes", str + accountType + "|").commit();
  }

  /** Whether pushes registered for this device may set the app badge. */
  public static void setBadgeEnabled(boolean enabled)
  {
    // commit writes the value synchronously before returning.
    activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit().putBoolean("pn_badge_enable", enabled).commit();
  }

  /** Whether pushes registered for this device show an alert. */
  public static void setAlertEnabled(boolean enabled)
  {
    activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit().putBoolean("pn_alert_enable", enabled).commit();
  }

  /**
   * Entries have the form type:id, and every entry whose type equals the argument is dropped. An
   * entry without ":" makes substring throw. The list is written back even when it becomes empty,
   * after which getUserIds returns an empty list instead of null.
   */
  public static void removeUserId(String accountType)
  {
    List<String> userIds = getUserIds(activityRef.get());
    if (userIds != null)
    {
      String str = "";
      Iterator<String> localIterator = userIds.iterator();
      while (localIterator.hasNext())
      {
        String entry = localIterator.next();
        String entryType = entry.substring(0, entry.indexOf(":"));
        if (!entryType.equals(accountType))
          str = str + entry + "|";
      }
      String str1 = str;
      SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
      editor.putString("UserID", str1);
      editor.commit();
    }
  }

  /**
   * Turns a push-started intent into pendingExtras and clears the group's stack. It notifies
   * GameLauncher and Store only when START_FROM_PUSH is set.
   */
  private static void handleIntent(Intent intent)
  {
    int i = 1;
    if (intent != null)
    {
      Bundle localBundle = intent.getExtras();
      // AppPaths is told about every non-null intent, including ones relaunched from the recent
      // apps list.
      AppPaths.intentReceived = true;
      AppPaths.handleLaunchIntent(intent);
      if (localBundle != null)
      {
        for (Object localObject : localBundle.keySet())
        {
        }
        // skip intents relaunched from the recent apps list
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
          gotoMultiplayer = localBundle.getBoolean("pn_goto_multiplayer", false);
          pendingExtras = new Bundle();
          Bundle dataBundle = localBundle.getBundle("pn_data_bundle");
          if (dataBundle != null)
            pendingExtras.putAll(dataBundle);
          String onlineText = localBundle.getString("pn_online");
          int online;
          if (!isEmpty(onlineText))
          {
            try
            {
              // showNotification sets "1" for ungrouped and "0" for grouped launch or info pushes.
              // A missing or unparseable value counts as 0.
              online = Integer.parseInt(onlineText);
            }
            catch (Exception localException)
            {
              online = 0;
            }
          }
          else
          {
            online = 0;
          }
          boolean discountPrice = localBundle.getBoolean("discount_price", false);
          pendingExtras.putInt("pn_online", online);
          pendingExtras.putInt("pn_launch_game", launchingGame ? 1 : 0);
          pendingExtras.putInt("discount_price", discountPrice ? 1 : 0);
          // i is 1 here, so the flag becomes 1 or 0.
          pendingExtras.putInt("pn_goto_multiplayer", !gotoMultiplayer ? 0 : i);
          pendingExtras.putString("pn_title", localBundle.getString("pn_title"));
          localBundle.remove("pn_goto_multiplayer");
          localBundle.remove("pn_data_bundle");
          String groupIdText = localBundle.getString("pn_group_ID");
          int groupId;
          if (!isEmpty(groupIdText))
          {
            try
            {
              groupId = Integer.parseInt(groupIdText);
            }
            catch (Exception localException)
            {
              groupId = -1;
            }
          }
          else
          {
            groupId = -1;
          }
          if (groupId >= 0)
            clearPushStack(activityRef.get(), groupId);
          if (localBundle.getBoolean("START_FROM_PUSH", false))
          {
            // The two listeners receive separate Hashtable copies of the same pendingExtras.
            MIDlet.keepScreenOn();
            GameLauncher.onPushLaunch(bundleToHashtable(pendingExtras));
            Store.onPushLaunch(bundleToHashtable(pendingExtras));
          }
        }
      }
    }
  }

  /**
   * Appends pushId to the LocalPNType_<groupId> list without checking for duplicates.
   */
  private static void saveLocalPushType(Context context, String pushId, String groupId)
  {
    List<String> pushIds = getLocalPushList(context, groupId);
    if (pushIds == null)
      pushIds = new ArrayList<String>();
    pushIds.add(pushId);
    String joined = "";
    Iterator<String> localIterator = pushIds.iterator();
    while (localIterator.hasNext())
      joined = joined + localIterator.next() + "|";
    String key = "LocalPNType_" + groupId;
    SharedPreferences.Editor editor = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    editor.putString(key, joined);
    editor.commit();
  }

  /**
   * Starts the Start activity with the incoming extras. Once init has set activityRef, it first
   * handles the intent in-process with launchingGame cleared, so pn_launch_game reports 0. Every
   * exception, including a failed startActivity, is caught and ignored.
   */
  public static void launchFromIntent(Context context, Intent intent)
  {
    try
    {
      if (AppPaths.getContext() == null)
        AppPaths.setContext(context);
      Intent launchIntent = new Intent();
      launchIntent.setClassName("com.solsatra.android.GAND.GloftDMKP", "com.solsatra.android.GAND.GloftDMKP.Start");
      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // replaceExtras copies all extras from the incoming intent.
      launchIntent.replaceExtras(intent);
      launchingGame = true;
      launchIntent.setAction("android.intent.action.MAIN");
      launchIntent.addCategory("android.intent.category.LAUNCHER");
      if (activityRef != null)
      {
        launchingGame = false;
        handleIntent(intent);
      }
      context.startActivity(launchIntent);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Returns null for a null bundle. Otherwise it copies every non-null value, because Hashtable
   * does not accept null values, and always adds username and body, which are empty strings when
   * absent.
   */
  private static Hashtable bundleToHashtable(Bundle bundle)
  {
    Hashtable<String, Object> localHashtable = new Hashtable<String, Object>();
    String username = new String();
    String body = new String();
    new String();
    if (bundle != null)
    {
      for (String key : bundle.keySet())
      {
        if (key.equals("body"))
        {
          body = bundle.getString("body");
          continue;
        }
        if (key.equals("username"))
        {
          username = bundle.getString("username");
          continue;
        }
        if ((isEmpty(key)) || (bundle.get(key) == null))
          continue;
        if ((bundle.get(key) instanceof String))
        {
          localHashtable.put(key, bundle.getString(key));
          continue;
        }
        localHashtable.put(key, bundle.get(key));
      }
      localHashtable.put("username", username);
      localHashtable.put("body", body);
    }
    else
    {
      localHashtable = null;
    }
    return localHashtable;
  }

  /**
   * Reads pn_group_ID, the extra that showNotification puts on its delete intent, and clears that
   * group's stack. Any exception is ignored.
   */
  public static void clearGroupFromIntent(Context context, Intent intent)
  {
    try
    {
      Bundle localBundle = intent.getExtras();
      if (localBundle != null)
      {
        int i = -1;
        String str = localBundle.getString("pn_group_ID");
        if (!isEmpty(str))
        {
          try
          {
            i = Integer.parseInt(str);
          }
          catch (Exception localException)
          {
          }
        }
        if (i >= 0)
          clearPushStack(context, i);
      }
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * activityRef must be set before getRegistrationId, which reads it. Defaults are written only
   * for keys that are missing, so settings saved earlier survive. launchingGame is set before
   * handleIntent, so a cold start from a push reports pn_launch_game as 1.
   */
  public static void init(Activity activity)
  {
    activityRef = new WeakReference<Activity>(activity);
    if (instance == null)
      instance = new PushNotifier();
    if (isOldSdk)
    {
      statusCodes[5] = 1000;
    }
    else if (isEmpty(getRegistrationId()))
    {
      if (instance == null)
        instance = new PushNotifier();
      Context context = activityRef.get();
      String[] arrayOfString = { "GCM_SENDER_ID" };
      GuiNode.checkDevice(context);
      GuiNode.register(context, arrayOfString);
      statusCodes[5] = 2001;
    }
    else
    {
      statusCodes[5] = 0;
    }
    // Label is initialized before getTimeAfter is called below.
    Label.initialize();
    new ArrayList<String>();
    SharedPreferences localSharedPreferences = activity.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = localSharedPreferences.edit();
    if (!localSharedPreferences.contains("enablePushNotification"))
      editor.putBoolean("enablePushNotification", true);
    if (!localSharedPreferences.contains("pn_local_enable"))
      editor.putBoolean("pn_local_enable", true);
    if (!localSharedPreferences.contains("pn_remote_enable"))
      editor.putBoolean("pn_remote_enable", true);
    if (!localSharedPreferences.contains("pn_online_enable"))
      editor.putBoolean("pn_online_enable", true);
    if (!localSharedPreferences.contains("pn_dont_disturbe_enable"))
    {
      // quiet hours in minutes of the day: 23:00 to 08:00
      editor.putBoolean("pn_dont_disturbe_enable", true);
      editor.putInt("pn_dont_disturbe_start", 1380);
      editor.putInt("pn_dont_disturbe_end", 480);
    }
    if (!localSharedPreferences.contains("pn_count_push_local"))
      editor.putInt("pn_count_push_local", 0);
    if (!localSharedPreferences.contains("pn_time_first_push_local"))
      editor.putString("pn_time_first_push_local", Label.getTimeAfter("0"));
    if (!localSharedPreferences.contains("pn_language"))
      editor.putString("pn_language", "");
    editor.commit();
    IconResources.load(activity);
    launchingGame = true;
    handleIntent(activity.getIntent());
    // A new NotificationRunner is started on every init call.
    new NotificationRunner(activity).start();
    SharedPreferences.Editor versionEditor = activity.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    // createIntent later appends this value as game_ver.
    versionEditor.putString("PN_GAME_VERSION", MIDlet.gameVersionName);
    versionEditor.commit();
  }

  public static boolean isLocalPushDisabled()
  {
    return false;
  }

  public static boolean isLocalEnabled()
  {
    return PushPreferences.isPushEnabled(activityRef.get());
  }

  public static boolean isRemoteEnabled()
  {
    return PushPreferences.isOnlineEnabled(activityRef.get());
  }

  /** Cancels every scheduled local push (each belongs to a group). */
  public static void removeAll()
  {
    loadGroupPushes();
  }

  /**
   * Does the same as removeAll.
   */
  public static void refreshPushGroups()
  {
    loadGroupPushes();
  }

  /**
   * Label.clearPending runs first, then each stored group id is parsed and passed to
   * processLocalPushes. The PN_GroupId list itself is left unchanged.
   */
  private static void loadGroupPushes()
  {
    Label.clearPending();
    List<String> groupIds = getGroupIds(activityRef.get());
    if (groupIds != null)
    {
      Iterator<String> localIterator = groupIds.iterator();
      while (localIterator.hasNext())
        processLocalPushes(Integer.parseInt(localIterator.next()));
    }
  }

  public static void resetStatus()
  {
    statusCodes[5] = 0;
  }

  /**
   * Asks GuiNode on each call and saves any non-empty result. It returns "" instead of null.
   */
  public static String getRegistrationId()
  {
    String str = null;
    if (isEmpty(null))
    {
      str = GuiNode.getRegistrationId(activityRef.get());
      if (!isEmpty(str))
        saveRegistrationId(activityRef.get(), str);
    }
    return isEmpty(str) ? "" : str;
  }

  /**
   * Mode 0 is MODE_PRIVATE. The app version is stored next to the id and its expiry.
   */
  private static void saveRegistrationId(Context paramContext, String paramString)
  {
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("GLPN", 0);
    int i = getAppVersion(paramContext);
    // registration id expires after seven days
    long l = System.currentTimeMillis() + 604800000L;
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putString("PN_regId", paramString);
    localEditor.putInt("PN_appVersion", i);
    localEditor.putLong("PN_regId_ExpirationTimeMs", l);
    localEditor.commit();
  }

  /**
   * Returns null when no list has been stored for the group.
   */
  private static List<String> getLocalPushList(Context context, String groupId)
  {
    List<String> pushIds = null;
    String key = "LocalPNType_" + groupId;
    String joined = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).getString(key, null);
    if (joined != null)
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(joined, "|");
      pushIds = new ArrayList<String>();
      while (localStringTokenizer.hasMoreTokens())
        pushIds.add(localStringTokenizer.nextToken());
    }
    return pushIds;
  }

  /**
   * Compares whole entries, so "facebook:2" matches only that exact type and id.
   */
  public static boolean hasUserId(Context context, String userId)
  {
    List<String> userIds = getUserIds(context);
    if (userIds != null)
    {
      Iterator<String> localIterator = userIds.iterator();
      while (localIterator.hasNext())
      {
        if (localIterator.next().equals(userId))
          return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Splits PN_Category on "|" and returns true only for an exact match. A missing key gives false.
   */
  public static boolean hasCategory(Context context, String category)
  {
    List<String> categories = null;
    String str = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).getString("PN_Category", null);
    if (str != null)
    {
      StringTokenizer localStringTokenizer = new StringTokenizer(str, "|");
      categories = new ArrayList<String>();
      while (localStringTokenizer.hasMoreTokens())
        categories.add(localStringTokenizer.nextToken());
    }
    if (categories != null)
    {
      Iterator<String> localIterator = categories.iterator();
      while (localIterator.hasNext())
      {
        if (localIterator.next().equals(category))
          return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Takes the base group id, for example 101, and adds 32 itself. The reset value 1 matches the
   * default count that showNotification reads.
   */
  public static void clearPushStack(Context context, int groupId)
  {
    if (context != null)
    {
      String str = "PN_stackID_" + Integer.toString(groupId + 32);
      SharedPreferences.Editor editor = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
      editor.putInt(str, 1);
      editor.commit();
      clearStackMessages(context, groupId);
    }
  }

  /**
   * Removes the history keys _1 to _33 for the group. This covers slots 1 to 31, which are the
   * only ones showNotification writes, since stackCount % 32 stays in 1 to 31.
   */
  private static void clearStackMessages(Context context, int groupId)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
    for (int i = 0; i < 33; i++)
      editor.putString("PN_stackMSG_" + Integer.toString(groupId + 32) + "_" + Integer.toString(i + 1), null);
    editor.commit();
  }

  /**
   * Returns 0 when the package cannot be found.
   */
  private static int getAppVersion(Context paramContext)
  {
    int i = 0;
    try
    {
      i = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return i;
  }

  /**
   * Adds the group id only once, then rewrites the full "|"-terminated list that getGroupIds and
   * loadGroupPushes read.
   */
  private static void saveGroupId(Context context, int groupId)
  {
    List<String> groupIds = getGroupIds(context);
    if (groupIds == null)
      groupIds = new ArrayList<String>();
    String id = "" + groupId;
    Iterator<String> localIterator = groupIds.iterator();
    boolean bool = false;
    while (localIterator.hasNext())
    {
      if (localIterator.next().equals(id))
      {
        bool = true;
        break;
      }
    }
    if (!bool)
    {
      groupIds.add(id);
      String joined = "";
      Iterator<String> localIterator2 = groupIds.iterator();
      while (localIterator2.hasNext())
        joined = joined + localIterator2.next() + "|";
      SharedPreferences.Editor editor = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit();
      editor.putString("PN_GroupId", joined);
      editor.commit();
    }
  }
}
