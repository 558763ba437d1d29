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
  public static boolean sDirty = false;
  public boolean online = false;
  private boolean pendingSync = false;
  public long lastSyncTime = 0L;
  public short saveVersion = 1;
  public Vector friendIds = null;
  public Vector requestIds = null;
  private String sentIdList = "";
  public ServerTimeStamp progressCounters = new ServerTimeStamp();
  public long lastPlayTime = 0L;
  private boolean flagQ = false;
  public boolean connectedFacebook = false;
  public boolean linkedAccount = false;
  public String socialToken = "";
  public Vector socialEvents = new Vector();
  public int eventCounter = 0;
  public boolean autoSync = true;
  public JSONArray jsonList = new JSONArray();
  public Vector pendingRequests = new Vector();
  public boolean hasWelcomeGift;
  public boolean hasDailyReward;
  public boolean hasRankReward;
  public boolean hasEventReward;
  public boolean ready = false;
  public long lastRewardTime = 0L;
  public Integer rank = SocialDefaults.defaultRank;
  public boolean flagH = false;
  public boolean flagI = false;
  public JSONObject giftData = new JSONObject();
  public int shareCount = 0;
  public JSONObject progressJson = new JSONObject();
  public boolean flagM = false;
  public boolean flagN = false;
  public boolean flagO = false;
  public boolean flagP = false;
  public boolean finished;
  private int savedAmountB = 0;
  private int savedAmountA = 0;
  private int savedAmountD = -1;
  private int savedAmountC = -1;

  public MilestoneList()
  {
    this.lastSyncTime = TimeUtil.rotateLong(0L);
  }

  public final void readFrom(DataInputStream paramDataInputStream, int paramInt)
    throws IOException
  {
    this.online = paramDataInputStream.readBoolean();
    this.pendingSync = paramDataInputStream.readBoolean();
    this.lastSyncTime = paramDataInputStream.readLong();
    this.saveVersion = paramDataInputStream.readShort();
    this.requestIds = Serializer.readVector(paramDataInputStream);
    this.friendIds = Serializer.readVector(paramDataInputStream);
    this.sentIdList = Serializer.readString(paramDataInputStream);
    this.progressCounters.readFrom(paramDataInputStream);
    this.lastPlayTime = paramDataInputStream.readLong();
    this.flagQ = paramDataInputStream.readBoolean();
    this.socialToken = Serializer.readString(paramDataInputStream);
    this.socialEvents = Serializer.readVector(paramDataInputStream);
    this.eventCounter = paramDataInputStream.readInt();
    this.autoSync = paramDataInputStream.readBoolean();
    try
    {
      this.jsonList = new JSONArray(Serializer.readString(paramDataInputStream));
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      this.jsonList = new JSONArray();
    }
    this.pendingRequests = Serializer.readVector(paramDataInputStream);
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
    this.ready = paramDataInputStream.readBoolean();
    this.connectedFacebook = paramDataInputStream.readBoolean();
    this.linkedAccount = paramDataInputStream.readBoolean();
    this.flagP = paramDataInputStream.readBoolean();
    this.flagO = paramDataInputStream.readBoolean();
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

  public final void writeTo(DataOutputStream paramDataOutputStream)
    throws IOException
  {
    paramDataOutputStream.writeBoolean(this.online);
    paramDataOutputStream.writeBoolean(this.pendingSync);
    paramDataOutputStream.writeLong(this.lastSyncTime);
    paramDataOutputStream.writeShort(this.saveVersion);
    Serializer.writeVector(this.requestIds, paramDataOutputStream);
    Serializer.writeVector(this.friendIds, paramDataOutputStream);
    Serializer.writeString(this.sentIdList, paramDataOutputStream);
    this.progressCounters.writeTo(paramDataOutputStream);
    paramDataOutputStream.writeLong(this.lastPlayTime);
    paramDataOutputStream.writeBoolean(this.flagQ);
    Serializer.writeString(this.socialToken, paramDataOutputStream);
    Serializer.writeVector(this.socialEvents, paramDataOutputStream);
    paramDataOutputStream.writeInt(this.eventCounter);
    paramDataOutputStream.writeBoolean(this.autoSync);
    Serializer.writeString(this.jsonList == null ? new JSONObject().toString() : this.jsonList.toString(), paramDataOutputStream);
    Serializer.writeVector(this.pendingRequests, paramDataOutputStream);
    paramDataOutputStream.writeBoolean(this.hasWelcomeGift);
    paramDataOutputStream.writeBoolean(this.hasDailyReward);
    paramDataOutputStream.writeBoolean(this.hasRankReward);
    paramDataOutputStream.writeBoolean(this.hasEventReward);
    paramDataOutputStream.writeBoolean(this.ready);
    paramDataOutputStream.writeBoolean(this.connectedFacebook);
    paramDataOutputStream.writeBoolean(this.linkedAccount);
    paramDataOutputStream.writeBoolean(this.flagP);
    paramDataOutputStream.writeBoolean(this.flagO);
    paramDataOutputStream.writeLong(this.lastRewardTime);
    paramDataOutputStream.writeInt(this.rank.intValue());
    paramDataOutputStream.writeBoolean(this.flagH);
    paramDataOutputStream.writeBoolean(this.flagI);
    Serializer.writeString(this.giftData == null ? new JSONObject().toString() : this.giftData.toString(), paramDataOutputStream);
    if (CityManager.getCityOrPending() != null)
      this.shareCount = CityManager.getCityOrPending().computeTotalValue();
    paramDataOutputStream.writeInt(this.shareCount);
    paramDataOutputStream.writeBoolean(this.flagM);
    paramDataOutputStream.writeBoolean(this.flagN);
    if (CityManager.getCityOrPending() != null)
      this.progressJson = ConflictData.fromCurrentState().toJson();
    Serializer.writeString(this.progressJson == null ? new JSONObject().toString() : this.progressJson.toString(), paramDataOutputStream);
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

  public final void addSentId(String paramString)
  {
    this.sentIdList = TimeUtil.xorString(TimeUtil.decodeString(this.sentIdList) + paramString + "");
    this.socialEvents.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)1, paramString.hashCode()));
    RmsManager.saveAll();
  }

  public final boolean hasSentId(String paramString)
  {
    return PriceCheck.isBought(TimeUtil.decodeString(this.sentIdList), paramString);
  }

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

  public final void addGiftRecord(ShopItem paramShopItem)
  {
    addSentId(paramShopItem.type);
  }

  public final void addGiftEvent(ShopItem paramShopItem)
  {
    String str = paramShopItem.type + "_" + paramShopItem.tier + "_" + paramShopItem.packageId;
    this.socialEvents.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)0, str.hashCode()));
    RmsManager.saveAll();
  }

  public final void addLevelEvent(int paramInt)
  {
    this.socialEvents.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)3, paramInt));
    RmsManager.saveAll();
  }
}
