/*
 * Keeps a player profile as the JSON object stateData and keeps its inventory section up to date.
 * refresh builds a static table that maps each shop category and item index to an inventory key.
 * refreshInventory walks that table, writes the current count of every owned item under
 * "inventory", and moves queued pending items into the profile. getFilteredCopy exports only the
 * saved-progression and player keys, and getRewardAmount reads ad counters from "_inventory".
 * refresh must run before refreshInventory, because the table is null until then.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.net.OnlineUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerProgress
{  
  public static final Object iapItemType = "iap_item";
  public static final Object consumableType = "consumable";
  
  // INVENTORY ITEM KEYS
  static final String[] inventoryCashKeys = new String[]
      { "inventory", "cash" };
  /**
   * A two-level path for putNested: {"inventory","coins"} sets stateData.inventory.coins and
   * creates the inventory object if it is absent.
   */
  static final String[] inventoryCoinsKeys = new String[]
      { "inventory", "coins" };
      
  // STAT KEYS
  static final String[] statLastSpentKeys = new String[]
      { "stats", "purchaser", "last_amount_spent" };
  /**
   * A three-level path; putNested creates "stats" and "stats.purchaser" as needed before it sets
   * the last key.
   */
  static final String[] statHighestSpentKeys = new String[]
      { "stats", "purchaser", "highest_amount_spent" };
  /**
   * Keys that toPublicJsonString sets in the public buffer, each to the string "public".
   */
  public static final String[] publicFieldKeys = new String[]
      { "_player_level", "_social_level",
        "_last_savegame_progression", "credential" };
      
      
  /** Inventory key names for each shop category. */
  private static String[][] itemNameTable;
  /**
   * Rebuilds the table with three rows, each sized by ShopManager's category size. Every index
   * listed below must be smaller than that size, or the assignment throws
   * ArrayIndexOutOfBoundsException. Slots not listed, such as 24, 25, 28 and 29 in row 1, stay
   * null.
   */
  public static void refresh()
  {
    itemNameTable = new String[3][];
    itemNameTable[0] = new String[ShopManager.getCategorySize(0)];
    itemNameTable[1] = new String[ShopManager.getCategorySize(1)];
    itemNameTable[2] = new String[ShopManager.getCategorySize(2)];
    itemNameTable[0][0] = "castle_buildprice";
    itemNameTable[0][1] = "astro_blaster_buildprice";
    itemNameTable[0][2] = "fun_wheel_buildprice";
    itemNameTable[0][3] = "als_barn_buildprice";
    itemNameTable[0][4] = "donald_house_buildprice";
    itemNameTable[0][5] = "hollywood_tower_buildprice";
    itemNameTable[0][6] = "minnie_house_buildprice";
    itemNameTable[0][7] = "pizza_planet_buildprice";
    itemNameTable[0][8] = "scare_factory_buildprice";
    itemNameTable[0][9] = "space_mountain_buildprice";
    itemNameTable[0][10] = "castle_of_corruption_buildprice";
    itemNameTable[0][11] = "thunder_mountain_buildprice";
    itemNameTable[0][12] = "black_pearl_buildprice";
    itemNameTable[0][13] = "midway_mania_buildprice";
    itemNameTable[0][14] = "daisy_diner_buildprice";
    itemNameTable[0][15] = "flying_carpet_buildprice";
    itemNameTable[0][16] = "monsters_university_buildprice";
    itemNameTable[0][17] = "rapunzel_tower_buildprice";
    itemNameTable[0][18] = "tortuga_tavern_buildprice";
    itemNameTable[0][19] = "charming_carousel_buildprice";
    itemNameTable[0][20] = "laugh_floor_buildprice";
    itemNameTable[0][21] = "maters_junkyard_buildprice";
    itemNameTable[0][22] = "radiator_springs_buildprice";
    itemNameTable[0][23] = "small_world_buildprice";
    itemNameTable[0][24] = "fairytail_hall_buildprice";
    itemNameTable[0][25] = "goofy_fun_house_buildprice";
    itemNameTable[0][26] = "agrabah_bazaar_buildprice";
    itemNameTable[0][27] = "tree_of_life_buildprice";
    itemNameTable[0][28] = "parade_tent_buildprice";
    itemNameTable[0][29] = "mickey_philharmagic_buildprice";
    itemNameTable[2][0] = "decobench_buildprice";
    itemNameTable[2][1] = "deco_trees1_buildprice";
    itemNameTable[2][2] = "deco_trees2_buildprice";
    itemNameTable[2][3] = "deco_trees3_buildprice";
    itemNameTable[2][4] = "fountain_stitch_buildprice";
    itemNameTable[2][5] = "shop_hotdog_buildprice";
    itemNameTable[2][6] = "hippobush_buildprice";
    itemNameTable[2][7] = "shop_icecream_buildprice";
    itemNameTable[2][8] = "white_rabbit_statue_buildprice";
    itemNameTable[2][9] = "shop_popcorn_buildprice";
    itemNameTable[2][10] = "excalibur_sword_buildprice";
    itemNameTable[2][11] = "small_fountain_buildprice";
    itemNameTable[2][12] = "big_arc_buildprice";
    itemNameTable[2][13] = "big_arc_mirror_buildprice";
    itemNameTable[2][14] = "giant_mushrooms_buildprice";
    itemNameTable[2][15] = "walle_statue_buildprice";
    itemNameTable[2][16] = "musical_fountain_buildprice";
    itemNameTable[2][17] = "ballon_bunch_buildprice";
    itemNameTable[2][18] = "deco_trees4_buildprice";
    itemNameTable[2][19] = "deco_trees5_buildprice";
    itemNameTable[2][20] = "lampost_buildprice";
    itemNameTable[2][21] = "gazebo_blue_buildprice";
    itemNameTable[2][22] = "gazebo_green_buildprice";
    itemNameTable[2][23] = "gazebo_red_buildprice";
    itemNameTable[2][24] = "dumbo_bush_buildprice";
    itemNameTable[2][25] = "tritons_pond_buildprice";
    itemNameTable[2][26] = "flower_bed_buildprice";
    itemNameTable[2][27] = "tomorrowland_gate_01_buildprice";
    itemNameTable[2][28] = "tomorrowland_gate_02_buildprice";
    itemNameTable[2][29] = "frontierland_gate_01_buildprice";
    itemNameTable[2][30] = "frontierland_gate_02_buildprice";
    itemNameTable[2][31] = "toonland_gate_01_buildprice";
    itemNameTable[2][32] = "toonland_gate_02_buildprice";
    itemNameTable[2][33] = "fantasyland_gate_01_buildprice";
    itemNameTable[2][34] = "fantasyland_gate_02_buildprice";
    itemNameTable[2][35] = "waltdisney_statue_buildprice";
    itemNameTable[2][36] = "rocks_gate_01_buildprice";
    itemNameTable[2][37] = "rocks_gate_02_buildprice";
    itemNameTable[2][38] = "lampost_inert_buildprice";
    itemNameTable[2][39] = "pete_caravan_buildprice";
    // Row 1 is the row refreshInventory treats as characters; its keys have no suffix.
    itemNameTable[1][0] = "mickey";
    itemNameTable[1][1] = "minnie";
    itemNameTable[1][2] = "donald";
    itemNameTable[1][3] = "goofy";
    itemNameTable[1][4] = "sullivan";
    itemNameTable[1][5] = "mike";
    itemNameTable[1][6] = "woody";
    itemNameTable[1][7] = "buzz_lightyear";
    itemNameTable[1][8] = "jessie";
    itemNameTable[1][9] = "aladdin";
    itemNameTable[1][10] = "jasmine";
    itemNameTable[1][11] = "jack_sparrow";
    itemNameTable[1][12] = "elizabeth";
    itemNameTable[1][13] = "mcqueen";
    itemNameTable[1][14] = "mater";
    itemNameTable[1][15] = "cinderella";
    itemNameTable[1][16] = "aurora";
    itemNameTable[1][17] = "rapunzel";
    itemNameTable[1][18] = "pluto";
    itemNameTable[1][19] = "prince_charming";
    itemNameTable[1][20] = "daisy";
    itemNameTable[1][21] = "prince_philip";
    itemNameTable[1][22] = "flo";
    itemNameTable[1][23] = "flynn";
    itemNameTable[1][26] = "simba";
    itemNameTable[1][27] = "rex";
    itemNameTable[1][30] = "hamm";
    itemNameTable[1][31] = "maximus";
    itemNameTable[1][32] = "will_turner";
    itemNameTable[1][33] = "timon_pumba";
  }

  
  
  // SAVED PROGRESSION KEYS
  private static String[] savedKeys = new String[]
  { "_game_progression", "_player_level", "_social_level",
    "_gems_amount", "_magic_amount","_park_points_amount", "_xp_amount",
    "_buildings_amount", "_characters_amount", "_last_savegame_progression",
    "_inventory", "_joy_amount", "_coppa_info" };
  /**
   * Appended after the 13 saved keys to form the export key list.
   */
  private static final String[] playerKeys = new String[]
{ "level", "xp", "language", "gender", "total_playtime", "inventory", "location" };
  /**
   * Size 20 is 13 saved keys plus 7 player keys; the static block fills it in that order.
   */
  private static final String[] exportKeys = new String[20];
  static
  {
    int i = 0, n;
    // The bound 13 equals savedKeys.length, so every saved key is copied into indices 0 to 12.
    while(i < 13)
    {
      exportKeys[i] = savedKeys[i];
      ++i;
    }
    // i carries on from 13, so the 7 player keys land at indices 13 to 19 and fill exportKeys
    // exactly.
    for(n = 0; n < playerKeys.length; ++i, ++n)
      exportKeys[i] = playerKeys[n];
  }
  
  // STORED JSON INFO
  // THIS IS THE ACTUAL STATE DATA
  JSONObject stateData = new JSONObject();
  // This is a throwaway copy used only so that we can create
  // public-only JSON strings.
  JSONObject publicBuffer = new JSONObject();
  
  /** Sets a value at a nested key path, logging any failure.
   * @param root
   * @param keyPath
   * @param value
   */
  void putNestedSafe(JSONObject root, String[] keyPath, Object value)
  {
    try
    {
      // Starts at level 0. The value is attached only after its whole path is built, so a caught
      // JSONException (for example from a null key) leaves root without the value; the error is
      // only printed.
      putNested(root, keyPath, 0, value); 
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /** Convenience function for adding values with no keypath. */
  void putValue(String key, Object value)
  {
    try
    {
      // Overwrites any existing value at the top level of stateData.
      stateData.put(key, value); 
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }    
  }
  
  /**
   * Static, so it is shared by all instances and points to whichever instance's buffer was used
   * last.
   */
  private static JSONObject publicView;
  public final String toPublicJsonString()
  {
    // Reuses this instance's publicBuffer, so values persist between calls; stateData is never
    // read here.
    publicView = publicBuffer;

    try
    {
      // Every call sets the same four keys to "public", so the result stays the same, e.g.
      // {"_player_level":"public",...} in the JSON library's key order.
      for(String str : publicFieldKeys)
        publicView.put(str, "public");
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
    
    return publicView.toString();
  }

  /**
   * Adds an InventoryItem's ID to the online pending queue.
   */
  public static void queueItem(InventoryItem ii)
  {
    // The queue is static, so items queued from any instance go out with the next refreshInventory
    // call on any instance.
    pendingItems.put(ii.toJsonObject());
  }

  /** Items queued by queueItem; sent with the next profile update (refreshInventory). */
  private static JSONArray pendingItems = new JSONArray();
  
  public final JSONObject getCoppaInfo()
  {    
    // Returns null when stateData has no JSON object under "_coppa_info".
    return stateData != null? stateData.optJSONObject("_coppa_info") : null;
  }
  
  /** Returns the inventory count stored under "ads_" + itemName. */
  private int getAdsCount(final String itemName)
  {
  int result = 0;
  // Example: "Reward_Gem" reads stateData._inventory.ads_Reward_Gem, and a missing key gives 0. If
  // "_inventory" exists but is not an object, optJSONObject returns null and the chained call
  // throws NullPointerException.
  if(stateData != null && stateData.has("_inventory"))
  {
      result = stateData.optJSONObject("_inventory")
                        .optInt("ads_" + itemName, 0); 
  }
  return result; 
  }

  /** Retrieves and returns the progress field from JSON
  * corresponding to a given rewardType.
  */
  public final int getRewardAmount(final int rewardType)
  {
    // Type 1 reads the magic counter; 0 and every other value read the gem counter.
    switch(rewardType)
    {
      case 1:
        return getAdsCount("Reward_Magic");
      case 0:
        return getAdsCount("Reward_Gem");
      default:
        return getAdsCount("Reward_Gem");
    }
  }
  
  private static int getInventoryAmount(final int categoryId, final int itemId)
  {
    // With no current or pending city, every amount is 0.
    if(CityManager.getCityOrPending() == null)
    {
      Log2.logMissingCity();
      return 0;
    }
    
    // Category 1 always gives 1, so an owned character is stored with count 1.
    if(categoryId == 1)
      return 1;
    else
      return CityManager.getCityOrPending().getItemCount(
                 ShopManager.getCategoryIndex(categoryId), itemId);
  }

  public final void refreshInventory()
  {
    // Reused path "inventory"/<item key>; only tmp[1] changes for each item.
    String[] tmp = new String[2];
    tmp[0] = "inventory";
    // Requires refresh to have run; itemNameTable is null before that, which gives a
    // NullPointerException here.
    for(int i = 0; i < itemNameTable.length; ++i)
      for(int j = 0; j < itemNameTable[i].length; ++j)
      {
        boolean owned = false;
        
        //Check if we own the item
        if(CityManager.getCityOrPending() == null)
        {
          Log2.logMissingCity();
          owned = false;
        }
        else if(i == 1) // character
          owned = ShopManager.isOwned(i, ShopManager.findIndexByItemId(i, j));
        else
        {
          // A building or decoration counts as owned when the city holds at least one or
          // ShopManager finds a building index for it, e.g. count 0 with index 4 still counts as
          // owned.
          int index = ShopManager.getCategoryIndex(i);
          int amount = CityManager.getCityOrPending().getItemCount(index, j);
          owned = (amount > 0) || ShopManager.findBuildingIndex(i, j) != -1;
        }
        
        if(owned)
        {
          tmp[1] = itemNameTable[i][j];
          // Writes the live count for owned items only, so an item no longer owned keeps its
          // earlier entry in stateData.
          putNestedSafe(stateData, tmp, new Integer(getInventoryAmount(i, j)));
        }
      }
    // Moves the queue into stateData and starts a new one, so each queued item is handed over
    // once. An empty queue leaves any earlier "pending_items" value in place.
    if (pendingItems.length() > 0)
    {
      putValue("pending_items", pendingItems);
      pendingItems = new JSONArray();
    }
  }
  
  public final JSONObject getFilteredCopy()
  {
    JSONObject writeData = null;
    // Returns null for empty stateData or when the copy fails. The JSONObject(JSONObject,
    // String[]) constructor copies only listed keys that exist, so "level" carries over but
    // "pending_items" does not.
    if(!OnlineUtils.isEmpty(stateData))
    {
      try
      {
        writeData = new JSONObject(stateData, exportKeys);
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
    }
    return writeData;
  }

  @Override
  public final String toString()
  {
    return stateData != null? stateData.toString() : null;  
  }
  
  /** Navigates to nested JSONObject correspondent to key list,
   *  creating missing levels.
   * @throws JSONException 
   */
  private void putNested(
      JSONObject root, String[] keyPath, int level, Object value)
        throws JSONException
  {
    // Walks down the existing objects in a loop. At the first missing level it builds the rest of
    // the path in a new object by recursion and attaches it with one put. Example:
    // {"stats","purchaser","last_amount_spent"} on an empty root puts
    // {"purchaser":{"last_amount_spent":v}} under "stats".
    while(level < keyPath.length)
    {
      // At the last key the value is set, overwriting whatever was there.
      if(level == keyPath.length - 1)
      {
        root.put(keyPath[level], value);
        break;
      }
      else if(null == root.optJSONObject(keyPath[level]))
      {
        // Create new level
        final JSONObject tmp = new JSONObject();
        // Populate it
        putNested(tmp, keyPath, level + 1, value);
        // Finally, add the newly created, populated JSONObject to the parent.
        root.put(keyPath[level], tmp);
        
        // The recursive call has already written the rest of the path, so the loop ends.
        break;
      }
      else
      {
        // Only reached when the key holds a JSON object; a middle key holding any other value
        // counts as missing and is overwritten with a new object.
        root = root.optJSONObject(keyPath[level]);
        ++level;
      }
    }
  }
}
