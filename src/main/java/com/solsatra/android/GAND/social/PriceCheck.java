/*
 * Maps store product ids to item ids for four character products and answers ownership questions
 * about characters and bundles. offerIds and itemIndices form a two-way table by position.
 * bundleItems names the bundles, whose character contents sit at the same position in
 * bundleContents. getItemId and getById translate between the two sides, and isItemOfBundle and
 * isBought also look inside bundles. Many public names are thin wrappers over these lookups.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.PurchaseFlow;
import com.solsatra.net.OnlineUtils;

import java.util.Vector;

public final class PriceCheck {
  public static final String[] offerIds;
  
  public static final String[] bundleItems;
  
  /**
   * Row i lists the character product ids in bundleItems[i]; for example, row 2, char_3_bundle,
   * holds three characters. Rows 6 to 10 are empty, and bundles 11 to 15 have no row.
   */
  private static String[][] bundleContents = new String[][] { new String[] { "char_rex" }, new String[] { "char_rex", "char_pluto", "char_timonpumba", "char_maximus" }, new String[] { "char_pluto", "char_timonpumba", "char_maximus" }, new String[] { "char_timonpumba" }, new String[] { "char_maximus" }, new String[] { "char_rex" }, new String[0], new String[0], new String[0], new String[0], new String[0] };
  
  /**
   * Matched by position to offerIds, so char_rex maps to 27 and char_pluto maps to 18. Both
   * arrays must keep the same order and length.
   */
  public static final int[] itemIndices = new int[] { 27, 18, 33, 31 };
  
  /**
   * True for an id that exactly equals an offer id or a bundle id. Ids that OnlineUtils.isEmpty
   * rejects give false.
   */
  public static boolean isKnownItem(String paramString) {
    boolean bool = false;
    if (!OnlineUtils.isEmpty(paramString)) {
      for (byte b = 0; b < offerIds.length; b++) {
        if (paramString.equals(offerIds[b]))
          return true; 
      } 
      for (byte b1 = 0; b1 < bundleItems.length; b1++) {
        if (paramString.equals(bundleItems[b1]))
          return true; 
      } 
      return bool;
    } 
    return bool;
  }
  
  /**
   * Linear search of offerIds whose matching position is then read from itemIndices. "char_pluto"
   * at position 1 gives 18; any id not in offerIds, bundles included, gives -1.
   */
  public static int getItemId(String paramString) {
    int j;
    byte ret = -1;
    int i = 0;
    while (true) {
      j = ret;
      if (i < offerIds.length) {
        if (offerIds[i].compareTo(paramString) == 0) {
          j = i;
          break;
        } 
        i++;
        continue;
      } 
      break;
    } 
    return (j >= 0) ? itemIndices[j] : ret;
  }
  
  /**
   * Looks up the gifted product by type in the IAP item list; an empty list or no match shows the
   * not-found message. A found item already recorded by hasSentId shows the already-owned message.
   * Otherwise the code runs processPurchase and then finishPurchase.
   */
  public static void addDiapItemFromGift(String paramString) {
    MilestoneList userData = DmkOnline.getUserData();
    Vector items = IapStateMachine.getInstance().items;
    Log2.reservedLog("DIAPItems: getDIAPItemWithName(): Start looking for DIAP item : " + paramString + " in array of " + items + " IAP items");
    ShopItem shopItem;
    if (!OnlineUtils.isEmpty(items)) {
      int i = 0;
      while (true) {
        if (i >= items.size()) {
          shopItem = null;
          break;
        } 
        shopItem = (ShopItem)items.elementAt(i);
        Log2.reservedLog("DIAPItems: getDIAPItemWithName(): Comparing DIAP name to look for : " + paramString + " with next IAP item in Feed: " + shopItem.type);
        if (shopItem.type.equals(paramString))
          break; 
        i++;
      } 
    } else {
      Log2.reservedLog("DIAPItems: getDIAPItemWithName(): ERROR: The IAP item list is empty. Probably feed wasn't loaded yet");
      shopItem = null;
    } 
    if (shopItem != null) {
      if (userData.hasSentId(paramString)) {
        Log2.reservedLog("DIAPItems: AddDIAPItemFromCCGift(): WARNING: Trying to add DIAP item with name " + paramString + " but item ALREADY OWNED");
        ScreenManager.showTitledMessage(StringTable.getString(33069), StringTable.getString(33068));
      } else {
        PurchaseFlow.processPurchase(shopItem, null, true);
        PurchaseFlow.finishPurchase(shopItem);
      } 
    } else {
      Log2.reservedLog("DIAPItems: AddDIAPItemFromCCGift(): ERROR: The DIAP item with name " + paramString + " DOES NOT EXIST");
      ScreenManager.showTitledMessage(StringTable.getString(33071), StringTable.getString(33070));
    } 
  }
  
  /**
   * True when paramString is itself the character with item id paramInt, or a bundle whose
   * contents row holds that character. isItemOfBundle(33, "char_3_bundle") finds the bundle at
   * position 2; its row contains char_timonpumba, whose id is 33, so the call returns true.
   */
  public static boolean isItemOfBundle(int paramInt, String paramString) {
    if (getItemId(paramString) != paramInt) {
      for (byte b = 0; b < bundleItems.length; b++) {
        if (bundleItems[b].compareTo(paramString) == 0) {
          // bundles past the contents table hold no characters
          if (b >= bundleContents.length)
            return false; 
          for (int j = 0; j < bundleContents[b].length; j++) {
            if (getItemId(bundleContents[b][j]) == paramInt)
              return true; 
          } 
          return false;
        } 
      } 
      return false;
    } 
    return true;
  }
  
  /**
   * Exact-match test for the character id paramString in the contents row of the bundle at
   * position paramInt.
   */
  private static boolean bundleContains(String paramString, int paramInt) {
    boolean bool = false;
    // bundles past the contents table hold no characters
    if (paramInt >= bundleContents.length)
      return bool; 
    for (byte b = 0; b < (bundleContents[paramInt]).length; b++) {
      if (bundleContents[paramInt][b].compareTo(paramString) == 0) {
        bool = true;
        break;
      } 
    } 
    return bool;
  }
  
  /**
   * Reverse of getItemId: finds paramInt in itemIndices and returns the offer id at that position.
   * 27 gives "char_rex", and an unmapped id gives null.
   */
  public static String getById(int paramInt) {
    int j;
    byte ret = -1;
    int i = 0;
    while (true) {
      j = ret;
      if (i < itemIndices.length) {
        if (itemIndices[i] == paramInt) {
          j = i;
          break;
        } 
        i++;
        continue;
      } 
      break;
    } 
    return (j >= 0) ? offerIds[j] : null;
  }
  
  public static boolean isPremiumItem(int paramInt) {
    return (getById(paramInt) != null);
  }
  
  /**
   * paramString1 is the whole bought list as one string, searched with indexOf. A character not
   * named there still counts as bought when a listed bundle contains it. "char_maximus" against
   * "char_4_bundle" matches the bundle at position 1, whose row includes char_maximus.
   */
  public static boolean isBought(String paramString1, String paramString2) {
    Log2.reservedLog("isBought");
    Log2.reservedLog("Current IAP item bought list: " + paramString1);
    Log2.reservedLog("Look for item: " + paramString2);
    if (paramString1.indexOf(paramString2) >= 0) {
      Log2.reservedLog(paramString2 + " FOUND in bought list");
      return true;
    } 
    // Only characters known to offerIds get the bundle search; bundle and other ids end here with
    // false.
    if (getItemId(paramString2) >= 0)
      for (byte b = 0;; b++) {
        if (b < bundleItems.length) {
          Log2.reservedLog("checking " + bundleItems[b]);
          if (paramString1.indexOf(bundleItems[b]) >= 0 && bundleContains(paramString2, b))
            return true; 
        } else {
          break;
        } 
      }  
    return false;
  }
  
  // Other names the shop screens use for the character product of an item id.
  public static String getItem(int itemId) { return getById(itemId); }

  public static String getItemName(int itemId) { return getById(itemId); }

  public static String getPriceId(int itemId) { return getById(itemId); }

  public static String getProductId(int itemId) { return getById(itemId); }

  public static boolean isStoreItem(int itemId) { return isPremiumItem(itemId); }

  /**
   * Every item id without a character product counts as free.
   */
  public static boolean isFree(int itemId) { return !isPremiumItem(itemId); }

  /** Index of a character product type in offerIds, or -1 (bundles and other types). */
  public static int indexOf(String type) {
    for (int i = 0; i < offerIds.length; i++) {
      if (offerIds[i].equals(type))
        return i;
    }
    return -1;
  }

  public static int indexOfType(String type) { return indexOf(type); }

  public static int findIndex(String type) { return indexOf(type); }

  public static int findPriceIndex(String type) { return indexOf(type); }

  /** Only the store's character and bundle products are paid. */
  public static boolean isPriceFree(Object item) {
    // Uses the item's toString as the product id, so null or unknown ids count as free.
    return item == null || !isKnownItem(item.toString());
  }

  /** A purchase code is the product id the store confirmed. */
  public static boolean isValidCode(String code) {
    return isKnownItem(code);
  }

  /** Passes only for this item's product when its purchase is recorded. */
  public static boolean verify(int itemId, String code) {
    // The code must equal this item's character product id exactly, and hasSentId must record it,
    // so bundle ids never pass.
    return code != null && code.equals(getById(itemId)) && DmkOnline.getUserData().hasSentId(code);
  }

  static {
    // The order here must match itemIndices, and bundleItems must match the rows of
    // bundleContents.
    offerIds = new String[] { "char_rex", "char_pluto", "char_timonpumba", "char_maximus" };
    bundleItems = new String[] { 
        "starterpack", "char_4_bundle", "char_3_bundle", "char_timonpumba_discount", "char_maximus_discount", "starterpack_pack3", "build_1_bundle", "build_2_bundle", "build_3_bundle", "currency_1_bundle", 
        "currency_2_bundle", "build_1_bundle_aux", "build_2_bundle_aux", "build_3_bundle_aux", "currency_1_bundle_aux", "currency_2_bundle_aux" };
  }
}
