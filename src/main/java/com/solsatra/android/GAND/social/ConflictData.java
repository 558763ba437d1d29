/*
 * Captures a snapshot of player progress (resource amounts, level, city counts, bonus units and
 * playtime) from one of three sources: the live game state, a JSON object, or the social save
 * block inside cloud file contents. Snapshots built by fromCurrentState are turned into JSON by
 * toJson, and MilestoneList.save stores that JSON in its progressJson field. fromCloudContent goes
 * the other way: it loads a MilestoneList from the cloud bytes and reads progressJson back through
 * the JSON constructor. The empty flag marks snapshots that carry no data, and only toString looks
 * at it.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.Log2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConflictData
{
  public int gems;
  public int magic;
  public int xp;
  public int level;
  public int characters;
  public int buildings;
  public int parkPoints;
  public int joyAmount;
  public long playtime;
  /**
   * Set by the constructors that take no data; toString then prints only the empty marker.
   */
  private boolean empty;
  /** Name of the player whose progress this is. */
  public String ownerId;

  public ConflictData()
  {
    this(null);
  }

  /**
   * Builds an empty snapshot: every counter stays at zero and empty is true.
   */
  public ConflictData(String ownerId)
  {
    this.ownerId = ownerId;
    this.empty = true;
  }

  /**
   * Used by fromCurrentState; the snapshot counts as non-empty even when every counter is zero.
   */
  private ConflictData(String paramString, int gems, int magic, int xp, int level, int characters, int buildings, int parkPoints, int joyAmount, long playtime)
  {
    this.gems = gems;
    this.magic = magic;
    this.xp = xp;
    this.level = level;
    this.characters = characters;
    this.buildings = buildings;
    this.parkPoints = parkPoints;
    this.empty = false;
    this.joyAmount = joyAmount;
    this.playtime = playtime;
  }

  /**
   * Reads the same nine keys that toJson writes; a missing key yields 0 rather than an exception.
   */
  public ConflictData(String ownerId, JSONObject json)
  {
    this.ownerId = ownerId;
    this.gems = json.optInt("_gems_amount", 0);
    this.magic = json.optInt("_magic_amount", 0);
    this.xp = json.optInt("_xp_amount", 0);
    this.level = json.optInt("_player_level", 0);
    this.characters = json.optInt("_characters_amount", 0);
    this.buildings = json.optInt("_buildings_amount", 0);
    this.parkPoints = json.optInt("_park_points_amount", 0);
    this.joyAmount = json.optInt("_joy_amount", 0);
    this.playtime = json.optInt("total_playtime", 0);
    this.empty = false;
  }

  /**
   * Resource ids 0 to 3 select xp, magic, gems and park points in Inventory. The city is the
   * active or pending one, falling back to the stored one; with neither, characters and buildings
   * stay 0.
   */
  public static ConflictData fromCurrentState()
  {
    int gems = Inventory.getResourceAmount(2);
    int magic = Inventory.getResourceAmount(1);
    int xp = Inventory.getResourceAmount(0);
    int parkPoints = Inventory.getResourceAmount(3);
    int level = LevelManager.getNextLevel();
    int joyAmount = Bonuses.getUnits();
    long playtime = LevelManager.getElapsedTime();
    com.solsatra.android.GAND.city.CityManager city = CityManager.getCityOrPending();
    if (city == null)
      city = CityManager.readCityFromStorage();
    int characters = 0;
    int buildings = 0;
    if (city != null)
    {
      // Characters is the size of what collectReady returns for a fresh vector; buildings is the
      // size of the collectibles list.
      characters = city.collectReady(new Vector()).size();
      buildings = city.getCollectibles().size();
    }
    return new ConflictData(null, gems, magic, xp, level, characters, buildings, parkPoints, joyAmount, playtime);
  }

  public static ConflictData fromCloudContent(byte[][] files)
  {
    ConflictData data;
    // Null or zero-length input gives an empty snapshot. Otherwise the file that
    // RmsManager.indexOfFile reports for Social is parsed as a MilestoneList, with a leading int
    // read first and passed to load.
    if ((files != null) && (files.length > 0))
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(files[RmsManager.indexOfFile("Social")]));
      MilestoneList milestones = new MilestoneList();
      try
      {
        milestones.load(in, in.readInt());
        in.close();
      }
      catch (Exception e)
      {
        // Any read failure yields an empty snapshot instead of propagating to the caller.
        Log2.reservedLog("GameProgressConflictSolver: ERROR WHEN READING SOCIAL RMS FROM CLOUD CONTENT");
        e.printStackTrace();
        return new ConflictData();
      }
      data = new ConflictData(null, milestones.progressJson);
    }
    else
      data = new ConflictData();
    return data;
  }

  /**
   * A JSONException is only logged, so if one occurs the returned object lacks the keys after the
   * failing put.
   */
  public final JSONObject toJson()
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("_player_level", this.level);
      json.put("_gems_amount", this.gems);
      json.put("_magic_amount", this.magic);
      json.put("_park_points_amount", this.parkPoints);
      json.put("_xp_amount", this.xp);
      json.put("_buildings_amount", this.buildings);
      json.put("_characters_amount", this.characters);
      json.put("_joy_amount", this.joyAmount);
      json.put("total_playtime", this.playtime);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json;
  }

  @Override
  public final String toString()
  {
    // A non-empty snapshot concatenates labels and values in a fixed order, e.g. gems 5 and magic
    // 3 start the text as ProgressInfo_gems5_magic3.
    StringBuilder sb = new StringBuilder("ProgressInfo");
    if (this.empty)
    {
      sb.append("_empty");
      return sb.toString();
    }
    sb.append("_gems").append(this.gems);
    sb.append("_magic").append(this.magic);
    sb.append("").append(this.xp);
    sb.append("_level").append(this.level);
    sb.append("_characters").append(this.characters);
    sb.append("_buildings").append(this.buildings);
    sb.append("_kingdompoints").append(this.parkPoints);
    sb.append("_joy_amount").append(this.joyAmount);
    sb.append("total_playtime").append(this.playtime);
    return sb.toString();
  }
}
