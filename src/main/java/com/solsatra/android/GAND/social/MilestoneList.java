/*
 * Holds the player's social and online state and persists it as one binary record through load and
 * save, which must read and write the same fields in the same order. Several later fields are read
 * inside try blocks and fall back to defaults when reading fails. The record also carries
 * Inventory's saved amounts, pending restore amounts and pending premium characters: load pushes
 * these into Inventory's static fields, and save reads them back from there. A single encoded id
 * list records gifts, items, offers and purchases. Adding an id also logs a timed action and saves
 * every store through RmsManager.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.GLLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MilestoneList
{
  public static boolean loadRequested = false;
  public boolean unlocked = false;
  private boolean pendingSync = false;
  public long lastSyncTime = 0L;
  public short saveVersion = 1;
  public Vector friendIds = new Vector();
  public Vector<InboxMessage> messages = new Vector<InboxMessage>();
  /**
   * Encoded id list; every read decodes it with TimeUtil.decodeString, and every write re-encodes
   * it with TimeUtil.xorString.
   */
  private String sentIdList = "";
  public ServerTimeStamp progressCounters = new ServerTimeStamp();
  public long lastPlayTime = 0L;
  public boolean savegameRestored = false;
  public boolean isFriend = false;
  public boolean linkedAccount = false;
  public String socialToken = "";
  public Vector actions = new Vector();
  public int completedCount = 0;
  public boolean autoSync = true;
  public JSONArray jsonList = new JSONArray();
  public Vector items = new Vector();
  public boolean hasWelcomeGift;
  public boolean hasDailyReward;
  public boolean hasRankReward;
  public boolean hasEventReward;
  public boolean ready = false;
  public long lastRewardTime = 0L;
  public Integer rank = Integer.valueOf(1);
  public boolean flagH = false;
  public boolean flagI = false;
  public JSONObject giftData = new JSONObject();
  public int shareCount = 0;
  public JSONObject progressJson = new JSONObject();
  public boolean flagM = false;
  public boolean flagN = false;
  public boolean localPushEnabled = true;
  public boolean onlinePushEnabled = true;
  public boolean finished;
  /**
   * Copies of Inventory amounts that travel with the record: A and B mirror savedGems and
   * savedMagic, C and D mirror pendingGemsRestore and pendingMagicRestore.
   */
  private int savedAmountB = 0;
  private int savedAmountA = 0;
  private int savedAmountD = -1;
  private int savedAmountC = -1;

  public MilestoneList()
  {
    // lastSyncTime starts as TimeUtil.rotateLong(0) rather than a raw zero.
    this.lastSyncTime = TimeUtil.rotateLong(0L);
  }

  /**
   * Fields are read in exactly the order save writes them, so adding, removing or reordering a
   * field must be done at the same position in both methods. ConflictData.fromCloudContent
   * supplies the int from the stream's first four bytes.
   */
  public final void load(DataInputStream paramDataInputStream, int paramInt)
    throws IOException
  {
    this.unlocked = paramDataInputStream.readBoolean();
    this.pendingSync = paramDataInputStream.readBoolean();
    this.lastSyncTime = paramDataInputStream.readLong();
    this.saveVersion = paramDataInputStream.readShort();
    this.messages = Serializer.readVector(paramDataInputStream);
    this.friendIds = Serializer.readVector(paramDataInputStream);
    this.sentIdList = Serializer.readString(paramDataInputStream);
    this.progressCounters.readFrom(paramDataInputStream);
    this.lastPlayTime = paramDataInputStream.readLong();
    this.savegameRestored = paramDataInputStream.readBoolean();
    this.socialToken = Serializer.readString(paramDataInputStream);
    this.actions = Serializer.readVector(paramDataInputStream);
    this.completedCount = paramDataInputStream.readInt();
    this.autoSync = paramDataInputStream.readBoolean();
    try
    {
      // A malformed JSON list is replaced by an empty array, so loading continues.
      this.jsonList = new JSONArray(Serializer.readString(paramDataInputStream));
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      this.jsonList = new JSONArray();
    }
    this.items = Serializer.readVector(paramDataInputStream);
    // If reading fails, the four reward flags keep the values they had before load.
    try
    {
      this.hasWelcomeGift = paramDataInputStream.readBoolean();
      this.hasDailyReward = paramDataInputStream.readBoolean();
      this.hasRankReward = paramDataInputStream.readBoolean();
      this.hasEventReward = paramDataInputStream.readBoolean();
    }
    catch (Exception localException7)
    {
      localException7.printStackTrace();
    }
    // This read is not guarded: an IOException here ends load and reaches the caller.
    this.ready = paramDataInputStream.readBoolean();
    this.isFriend = paramDataInputStream.readBoolean();
    this.linkedAccount = paramDataInputStream.readBoolean();
    this.onlinePushEnabled = paramDataInputStream.readBoolean();
    this.localPushEnabled = paramDataInputStream.readBoolean();
    this.lastRewardTime = paramDataInputStream.readLong();
    this.rank = new Integer(paramDataInputStream.readInt());
    this.flagH = paramDataInputStream.readBoolean();
    this.flagI = paramDataInputStream.readBoolean();
    try
    {
      this.giftData = new JSONObject(Serializer.readString(paramDataInputStream));
    }
    catch (Exception localException6)
    {
      this.giftData = new JSONObject();
    }
    this.shareCount = paramDataInputStream.readInt();
    this.flagM = paramDataInputStream.readBoolean();
    this.flagN = paramDataInputStream.readBoolean();
    try
    {
      this.progressJson = new JSONObject(Serializer.readString(paramDataInputStream));
    }
    catch (Exception localException5)
    {
      this.progressJson = new JSONObject();
    }
    try
    {
      // These values are copied into Inventory right after reading, so loading a record replaces
      // Inventory's saved amounts; on failure both become 0.
      this.savedAmountA = paramDataInputStream.readInt();
      this.savedAmountB = paramDataInputStream.readInt();
    }
    catch (Exception localException4)
    {
      this.savedAmountA = 0;
      this.savedAmountB = 0;
    }
    Inventory.savedGems = this.savedAmountA;
    Inventory.savedMagic = this.savedAmountB;
    try
    {
      // A failed read sets both pending restore amounts to 0 before they are copied into
      // Inventory.
      this.savedAmountC = paramDataInputStream.readInt();
      this.savedAmountD = paramDataInputStream.readInt();
    }
    catch (Exception localException3)
    {
      this.savedAmountC = 0;
      this.savedAmountD = 0;
    }
    Inventory.pendingGemsRestore = this.savedAmountC;
    Inventory.pendingMagicRestore = this.savedAmountD;
    try
    {
      // Written straight into Inventory rather than held in this object.
      Inventory.pendingPremiumChars = new JSONArray(Serializer.readString(paramDataInputStream));
    }
    catch (Exception localException2)
    {
      Inventory.pendingPremiumChars = new JSONArray();
    }
    try
    {
      this.finished = paramDataInputStream.readBoolean();
    }
    catch (Exception localException1)
    {
      this.finished = false;
    }
  }

  /**
   * Writes the fields in the same order load reads them; JSON fields that are null are written as
   * the text of an empty JSON object or array.
   */
  public final void save(DataOutputStream paramDataOutputStream)
    throws IOException
  {
    paramDataOutputStream.writeBoolean(this.unlocked);
    paramDataOutputStream.writeBoolean(this.pendingSync);
    paramDataOutputStream.writeLong(this.lastSyncTime);
    paramDataOutputStream.writeShort(this.saveVersion);
    Serializer.writeVector(this.messages, paramDataOutputStream);
    Serializer.writeVector(this.friendIds, paramDataOutputStream);
    Serializer.writeString(this.sentIdList, paramDataOutputStream);
    this.progressCounters.writeTo(paramDataOutputStream);
    paramDataOutputStream.writeLong(this.lastPlayTime);
    paramDataOutputStream.writeBoolean(this.savegameRestored);
    Serializer.writeString(this.socialToken, paramDataOutputStream);
    Serializer.writeVector(this.actions, paramDataOutputStream);
    paramDataOutputStream.writeInt(this.completedCount);
    paramDataOutputStream.writeBoolean(this.autoSync);
    Serializer.writeString(this.jsonList == null ? new JSONObject().toString() : this.jsonList.toString(), paramDataOutputStream);
    Serializer.writeVector(this.items, paramDataOutputStream);
    paramDataOutputStream.writeBoolean(this.hasWelcomeGift);
    paramDataOutputStream.writeBoolean(this.hasDailyReward);
    paramDataOutputStream.writeBoolean(this.hasRankReward);
    paramDataOutputStream.writeBoolean(this.hasEventReward);
    paramDataOutputStream.writeBoolean(this.ready);
    paramDataOutputStream.writeBoolean(this.isFriend);
    paramDataOutputStream.writeBoolean(this.linkedAccount);
    paramDataOutputStream.writeBoolean(this.onlinePushEnabled);
    paramDataOutputStream.writeBoolean(this.localPushEnabled);
    paramDataOutputStream.writeLong(this.lastRewardTime);
    paramDataOutputStream.writeInt(this.rank.intValue());
    paramDataOutputStream.writeBoolean(this.flagH);
    paramDataOutputStream.writeBoolean(this.flagI);
    Serializer.writeString(this.giftData == null ? new JSONObject().toString() : this.giftData.toString(), paramDataOutputStream);
    // When a city exists, shareCount and progressJson are refreshed from live state before they
    // are written, so each save also stores the current progress snapshot that
    // ConflictData.fromCloudContent reads back. Without a city, the values from the last load are
    // kept.
    if (CityManager.getCityOrPending() != null)
      this.shareCount = CityManager.getCityOrPending().computeTotalValue();
    paramDataOutputStream.writeInt(this.shareCount);
    paramDataOutputStream.writeBoolean(this.flagM);
    paramDataOutputStream.writeBoolean(this.flagN);
    if (CityManager.getCityOrPending() != null)
      this.progressJson = ConflictData.fromCurrentState().toJson();
    Serializer.writeString(this.progressJson == null ? new JSONObject().toString() : this.progressJson.toString(), paramDataOutputStream);
    // Inventory's statics are the source for these four amounts; the fields are overwritten from
    // them at save time.
    this.savedAmountA = Inventory.savedGems;
    this.savedAmountB = Inventory.savedMagic;
    paramDataOutputStream.writeInt(this.savedAmountA);
    paramDataOutputStream.writeInt(this.savedAmountB);
    this.savedAmountC = Inventory.pendingGemsRestore;
    this.savedAmountD = Inventory.pendingMagicRestore;
    paramDataOutputStream.writeInt(this.savedAmountC);
    paramDataOutputStream.writeInt(this.savedAmountD);
    Serializer.writeString(Inventory.pendingPremiumChars == null ? new JSONArray().toString() : Inventory.pendingPremiumChars.toString(), paramDataOutputStream);
    paramDataOutputStream.writeBoolean(this.finished);
  }

  /**
   * Appends the id to the decoded list and re-encodes it, logs a type 1 action keyed by the id's
   * hashCode, then saves every store, so each call writes to storage.
   */
  public final void addSentId(String paramString)
  {
    this.sentIdList = TimeUtil.xorString(TimeUtil.decodeString(this.sentIdList) + paramString + "");
    this.actions.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)1, paramString.hashCode()));
    RmsManager.saveAll();
  }

  public final boolean hasSentId(String paramString)
  {
    // Membership is decided by PriceCheck.isBought on the decoded list.
    return PriceCheck.isBought(TimeUtil.decodeString(this.sentIdList), paramString);
  }

  /**
   * Looks for the id followed by '#'. Example: decoded 'a#b#' with id 'b' matches at index 2,
   * keeps 'a' and appends what follows 'b#', giving 'a'. An id that is not found leaves the list
   * unchanged. Unlike addSentId, this logs no action and saves nothing.
   */
  public final void removeSentId(String paramString)
  {
    String str = TimeUtil.decodeString(this.sentIdList);
    String str1 = paramString + "#";
    String str3 = "";
    int j = str.indexOf(str1);
    if (j != -1)
    {
      // Drops the entry together with the character just before it
      String str2 = j > 0 ? str.substring(0, j - 1) : str3;
      this.sentIdList = TimeUtil.xorString(str2 + str.substring(str1.length() + j));
    }
  }

  /**
   * Records only the item's type, not its tier or package.
   */
  public final void addGiftRecord(ShopItem paramShopItem)
  {
    addSentId(paramShopItem.type);
  }

  public final void addGiftEvent(ShopItem paramShopItem)
  {
    // The action key is the hash of type, tier and package id joined by underscores, e.g. type
    // 'x', tier 2 and package 7 hash the string 'x_2_7'.
    String str = paramShopItem.type + "_" + paramShopItem.tier + "_" + paramShopItem.packageId;
    this.actions.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)0, str.hashCode()));
    RmsManager.saveAll();
  }

  public final void addLevelEvent(int paramInt)
  {
    // A type 3 action that carries the level value itself rather than a hash.
    this.actions.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)3, paramInt));
    RmsManager.saveAll();
  }

  // Purchase, offer and item records all live in the sent id list.
  public final boolean hasItem(String id)
  {
    return hasSentId(id);
  }

  public final void addItem(String id)
  {
    addSentId(id);
  }

  public final boolean hasOffer(String id)
  {
    return hasSentId(id);
  }

  public final void addOffer(String id)
  {
    addSentId(id);
  }

  public final void markOffer(String id)
  {
    addSentId(id);
  }

  public final void removeOffer(String id)
  {
    removeSentId(id);
  }

  public final boolean hasPurchase(String id)
  {
    return hasSentId(id);
  }

  public final boolean isPurchased(String id)
  {
    return hasSentId(id);
  }

  public final void markPurchased(String id)
  {
    addSentId(id);
  }
}
