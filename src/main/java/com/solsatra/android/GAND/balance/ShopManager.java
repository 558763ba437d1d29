/*
 * Keeps the shop state for three categories (0 attractions, 1 characters, 2 decorations), plus a
 * packed list of stored buildings the player has put away. Per-slot arrays (state, locked flag,
 * counter, and for categories 0 and 2 an online price and discount flag) are sized in init from
 * the balance tables and later filled by load. A slot's item id, purchasable flag, required level,
 * default flag and count come from GameBalance. Its availability combines those values with the
 * current city, the inventory, the level and the license state. applyOnlineShopPrices and
 * updatePromos read the OfflineStore catalog to override prices and set the two promo flags.
 * Everything is static, so init must run before any other call that touches the arrays, and
 * clearData undoes it.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.social.PlayerProgress;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.impression.OfflineStore;
import com.solsatra.gllib.impression.StoreOfferList;
import com.solsatra.gllib.impression.StoreOffer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ShopManager
{
    /**
     * Set by updatePromos. True when at least one catalog offer for an attraction is a
     * single-price offer below the item's base price. Reset to false at the start of every
     * updatePromos run.
     */
    private static boolean attractionPromo;
    private static boolean decorationPromo;

    /**
     * Indexed by category and then shop slot. A true value makes isUnavailable report the slot as
     * unavailable. init sets it from isPurchasable, only unlockItem clears it, and save and load
     * store it offset by the running position.
     */
    private static boolean[][] locked;

    // Each entry holds encoded values: [0] id, [1] type, [2] level, [3] count, [4..5] timestamp.
    private static int[][] buildings;
    /**
     * Small per-slot values. init zeroes them, applyOnlineShopPrices sets them to 0 or 1 for
     * attraction and decoration slots, and each one is saved as a single byte.
     */
    private static int[][] counters;
    /**
     * Only rows 0 and 2 are allocated. A slot holds 1 when the last applied online offer for it
     * had a single price, and isDiscounted reads this.
     */
    private static byte[][] discounted;
    public static boolean enabled;
    // Encoded online prices; an encoded -1 means no online price is set.
    private static int[][] prices;
    /**
     * Slot state: init writes 2 for default entries and 0 for the rest, grantCharacter writes 3
     * (owned) and onCharacterReleased writes 0. getStateValue reports 1 for a 0 entry that is
     * currently unavailable.
     */
    private static int[][] states;

    static {
        enabled = false;
    }

    /**
     * The stored list is packed from row 0, so the first null row or row with id -1 marks its end
     * and also gives its length. Returns 1024 when every row is used, and callers that write at
     * the returned row must not reach that case.
     */
    public static int firstFreeBuildingSlot() {
        for (int i = 0; i < 1024; ++i) {
            if (ShopManager.buildings[i] == null || TimeUtil.decodeInt(ShopManager.buildings[i][0]) == -1) {
                return i;
            }
        }
        return 1024;
    }

    /**
     * Puts attraction slot 28 back to state 0 unless it is owned (state 3). isOwned goes through
     * getStateValue, so an unavailable 0 reads as 1 and also counts as not owned.
     */
    public static void unlockDefaultItem() {
        if (!isOwned(0, 28)) {
            ShopManager.setState(0, 28, 0);
        }
    }

    public static boolean getAttractionPromo() {
        return ShopManager.attractionPromo;
    }

    public static boolean getDecorationPromo() {
        return ShopManager.decorationPromo;
    }

    /**
     * Rebuilds online prices from scratch. Every price first goes back to encoded -1 and every
     * discount flag to 0, so any slot the catalog no longer mentions falls back to its base price
     * in getPrice.
     */
    public static void applyOnlineShopPrices() {
        try {
            // A null prices array means init has not run or clearData emptied the shop, and in
            // that case nothing changes.
            if (ShopManager.prices != null) {
                for (int i = 0; i < ShopManager.prices.length; ++i) {
                    if (ShopManager.prices[i] != null) {
                        for (int i2 = 0; i2 < ShopManager.prices[i].length; ++i2) {
                            ShopManager.prices[i][i2] = TimeUtil.encodeInt(-1);
                            ShopManager.discounted[i][i2] = 0;
                        }
                    }
                }
                final OfflineStore store = OfflineStore.getInstance();
                if (store != null) {
                    final StoreOfferList catalog = store.getCatalog();
                    for (int i3 = 0; i3 < catalog.getItemCount(); ++i3) {
                        final StoreOffer item = catalog.getItem(i3);
                        final String key = item.getKey(0);
                        // Keys have the form "<itemId>_<suffix>", and 95 is the underscore
                        // character. For "12_attraction_buildprice" the suffix is
                        // "attraction_buildprice" and the id is 12, because indexOf finds the
                        // first underscore.
                        final String substring = key.substring(1 + key.indexOf(95), key.length());
                        final boolean active = item.getStatus() == 1.0;
                        // A key with no underscore or a non-numeric prefix throws here. The catch
                        // below then ends the whole pass: items already processed keep their
                        // online prices and the rest stay at base price.
                        final int itemId = Integer.parseInt(key.substring(0, key.indexOf(95)));
                        if ("attraction_buildprice".equals(substring)) {
                            applyOnlinePrice(item, 0, itemId, key);
                            // An inactive catalog entry sets the counter to 1 and an active one
                            // sets it to 0; a missing item gives index -1 and is skipped.
                            if (!active) {
                                setCounter(0, findIndexByItemId(0, itemId), 1);
                            }
                            else {
                                setCounter(0, findIndexByItemId(0, itemId), 0);
                            }
                        }
                        else if ("decoration_buildprice".equals(substring)) {
                            applyOnlinePrice(item, 2, itemId, key);
                            if (!active) {
                                setCounter(2, findIndexByItemId(2, itemId), 1);
                            }
                            else {
                                setCounter(2, findIndexByItemId(2, itemId), 0);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log2.logException();
        }
    }

    /**
     * Recomputes both promo flags from the current catalog without touching prices. It uses the
     * same key parsing as applyOnlineShopPrices, and a bad key ends the pass the same way.
     */
    public static void updatePromos() {
        try {
            Log2.log("UPDATEONLINESHOPPROMO 1");
            // Same guard as in applyOnlineShopPrices: when the shop is not initialized the flags
            // are left untouched.
            if (ShopManager.prices != null) {
                Log2.log("UPDATEONLINESHOPPROMO 2");
                // The flags are cleared before the scan so that an offer that has disappeared or
                // no longer qualifies turns the promo off.
                ShopManager.attractionPromo = false;
                ShopManager.decorationPromo = false;
                final OfflineStore store = OfflineStore.getInstance();
                if (store != null) {
                    Log2.log("UPDATEONLINESHOPPROMO 3");
                    final StoreOfferList catalog = store.getCatalog();
                    for (int i = 0; i < catalog.getItemCount(); ++i) {
                        final StoreOffer item = catalog.getItem(i);
                        final String key = item.getKey(0);
                        final String substring = key.substring(1 + key.indexOf(95), key.length());
                        final int itemId = Integer.parseInt(key.substring(0, key.indexOf(95)));
                        if ("attraction_buildprice".equals(substring)) {
                            // Once a flag is true, later offers of that kind are skipped, because
                            // one qualifying offer is enough.
                            if (ShopManager.attractionPromo) {
                                continue;
                            }
                            ShopManager.attractionPromo = isPromoEligible(item, 0, itemId);
                        }
                        else {
                            // Keys with any other suffix are ignored, and so are decoration keys
                            // once the decoration flag is set.
                            if (!"decoration_buildprice".equals(substring) || ShopManager.decorationPromo) {
                                continue;
                            }
                            ShopManager.decorationPromo = isPromoEligible(item, 2, itemId);
                        }
                    }
                    Log2.log("promos are " + ShopManager.attractionPromo + "," + ShopManager.decorationPromo);
                }
            }
        }
        catch (Exception ex) {
            Log2.logException();
        }
    }

    /**
     * True when some attraction id from 0 to 30 has a slot that meets four conditions. Its
     * required level equals exactly the next level, the current city still has stock of it, and it
     * is neither unavailable nor default. Items unlocked at earlier or later levels do not count.
     */
    public static boolean hasAttractionAvailable() {
        for (int i = 0; i < 31; ++i) {
            final int findIndexByItemId = findIndexByItemId(0, i);
            // isLevelLocked only rejects a next level below the required one, so an equal level
            // passes the isUnavailable test.
            if (findIndexByItemId >= 0 && getRequiredLevel(0, findIndexByItemId) == LevelManager.getNextLevel() && CityManager.getCurrentCity().getAvailableCount(0, i) > 0 && !isUnavailable(0, findIndexByItemId) && !isDefault(0, findIndexByItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check for decoration ids 0 to 41. The city count uses BuildingTable category index 1,
     * while the shop lookups use shop category 2.
     */
    public static boolean hasDecorationAvailable() {
        for (int i = 0; i < 42; ++i) {
            final int findIndexByItemId = findIndexByItemId(2, i);
            if (findIndexByItemId >= 0 && getRequiredLevel(2, findIndexByItemId) == LevelManager.getNextLevel() && CityManager.getCurrentCity().getAvailableCount(1, i) > 0 && !isUnavailable(2, findIndexByItemId) && !isDefault(2, findIndexByItemId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnyAvailable() {
        return hasAttractionAvailable() || hasDecorationAvailable();
    }

    /**
     * A negative index, which findIndexByItemId returns for an id with no slot, is ignored. A
     * catalog entry for an unknown item therefore changes no counter.
     */
    private static void setCounter(final int category, final int index, final int value) {
        if (index < 0) {
            return;
        }
        ShopManager.counters[category][index] = value;
    }

    /**
     * There is no index guard, so callers must pass a valid slot. grantCharacter and
     * onCharacterReleased pass findCharacterSlot's result straight in.
     */
    private static void setState(final int category, final int index, final int value) {
        ShopManager.states[category][index] = value;
    }

    /**
     * Writes one catalog offer into the slot holding itemId and ignores ids that have no slot. The
     * first amount of the first offer's price list becomes the shop price. The first amount of its
     * replaced price list goes into BuildingTable.
     */
    private static void applyOnlinePrice(final StoreOffer item, final int category, final int itemId, final String key) {
        final int findIndexByItemId = findIndexByItemId(category, itemId);
        if (findIndexByItemId < 0) {
            return;
        }
        final double price = item.getOffer(0).getPriceList().getAmount(0);
        final String currency = item.getOffer(0).getPriceList().getCurrency(0);
        int clampedPrice;
        // Clamps to the int range and then truncates: 12.9 becomes 12, -3.0 becomes 0 and 3.0E9
        // becomes Integer.MAX_VALUE. The limit 2.147483647E9 is Integer.MAX_VALUE as a double.
        if (price < 0.0) {
            Log2.log("ApplyOnlineShop: negative price: " + key);
            clampedPrice = 0;
        }
        else if (price > 2.147483647E9) {
            Log2.log("ApplyOnlineShop: price too big: " + key);
            clampedPrice = Integer.MAX_VALUE;
        }
        else {
            clampedPrice = (int)price;
        }
        Log2.log("setting price " + clampedPrice + " in category,index " + category + "," + findIndexByItemId);
        ShopManager.prices[category][findIndexByItemId] = TimeUtil.encodeInt(clampedPrice);
        ShopManager.discounted[category][findIndexByItemId] = (byte)(StoreOffer.hasSinglePrice(item.getOffer(0)) ? 1 : 0);
        // The currency is compared case-insensitively: "coin" writes 0 and "cash" writes 1 through
        // GameBalance.setValueByKey. Any other currency leaves the stored value as it was.
        if (currency.toLowerCase().equals("coin")) {
            GameBalance.setValueByKey(category, itemId, 0);
        }
        else if (currency.toLowerCase().equals("cash")) {
            GameBalance.setValueByKey(category, itemId, 1);
        }
        // The replaced price gets the same clamping and logging as the main price.
        final double secondPrice = item.getOffer(0).getReplacedPriceList().getAmount(0);
        int clampedSecondPrice;
        if (secondPrice < 0.0) {
            Log2.log("ApplyOnlineShop: negative price: " + key);
            clampedSecondPrice = 0;
        }
        else if (secondPrice > 2.147483647E9) {
            Log2.log("ApplyOnlineShop: price too big: " + key);
            clampedSecondPrice = Integer.MAX_VALUE;
        }
        else {
            clampedSecondPrice = (int)secondPrice;
        }
        // The item id read back from the found slot equals itemId, because the slot was found by
        // that id. The category is converted to the BuildingTable index, 0 or 1.
        BuildingTable.setValue(getCategoryIndex(category), getItemId(category, findIndexByItemId), clampedSecondPrice);
    }

    /**
     * Reads the layout that save writes, so init must have run first. Each states row is replaced
     * by a new array of the saved length, but locked and counters are written in place, so the
     * saved lengths must fit their rows.
     */
    public static void load(final DataInputStream dataInputStream, final int version) throws IOException {
        int position = 0;
        for (int i = 0; i < ShopManager.states.length; ++i) {
            // The number of categories comes from states.length (3 after init), not from the
            // stream.
            final int length = dataInputStream.readShort();
            ShopManager.states[i] = new int[length];
            for (int j = 0; j < ShopManager.states[i].length; ++j) {
                ShopManager.states[i][j] = dataInputStream.readByte();
                // The locked flag is stored offset by the running entry position.
                ShopManager.locked[i][j] = TimeUtil.decodeInt(dataInputStream.readInt()) - position == 1;
                ShopManager.counters[i][j] = dataInputStream.readByte();
                ++position;
            }
        }
        // Building rows are restored from row 0 in saved order, and rows beyond count keep what
        // they held. After a fresh init they are null, so the list ends right after the loaded
        // rows.
        for (int count = dataInputStream.readShort(), k = 0; k < count; ++k) {
            ShopManager.buildings[k] = packBuilding(dataInputStream.readByte(), dataInputStream.readShort(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readLong());
        }
    }

    /**
     * For each category it writes a short length, then per slot a state byte, an encoded int
     * holding position plus the locked flag, and a counter byte. After that comes the
     * stored-building list.
     */
    public static void save(final DataOutputStream dataOutputStream) throws IOException {
        int position = 0;
        for (int i = 0; i < ShopManager.states.length; ++i) {
            dataOutputStream.writeShort(ShopManager.states[i].length);
            for (int j = 0; j < ShopManager.states[i].length; ++j) {
                dataOutputStream.writeByte(ShopManager.states[i][j]);
                // Locked is stored as position plus flag, encoded. A locked entry at running
                // position 5 writes encode(6), and load subtracts the position again and treats 1
                // as locked. The position counts across all categories, not per category.
                dataOutputStream.writeInt(TimeUtil.encodeInt(position + (ShopManager.locked[i][j] ? 1 : 0)));
                dataOutputStream.writeByte(ShopManager.counters[i][j]);
                ++position;
            }
        }
        // Only the packed prefix of the storage list is written, and its length is the short count
        // that load reads back.
        final int firstFreeBuildingSlot = firstFreeBuildingSlot();
        dataOutputStream.writeShort(firstFreeBuildingSlot);
        for (int k = 0; k < firstFreeBuildingSlot; ++k) {
            // The field order here (type, id, level, count, timestamp) matches the order of
            // packBuilding's arguments in load.
            dataOutputStream.writeByte(getBuildingType(k));
            dataOutputStream.writeShort(getBuildingId(k));
            dataOutputStream.writeByte(getBuildingLevel(k));
            dataOutputStream.writeByte(getBuildingCount(k));
            dataOutputStream.writeLong(getBuildingTimestamp(k));
        }
    }

    /**
     * Qualifies only when itemId has a slot, the first offer has a single price, and the clamped
     * price is strictly below the base price. With a base of 500, an offer of 450 qualifies and an
     * offer of 500 does not.
     */
    private static boolean isPromoEligible(final StoreOffer item, final int category, final int itemId) {
        final int findIndexByItemId = findIndexByItemId(category, itemId);
        if (findIndexByItemId >= 0 && StoreOffer.hasSinglePrice(item.getOffer(0))) {
            final double price = item.getOffer(0).getPriceList().getAmount(0);
            int clampedPrice;
            if (price < 0.0) {
                clampedPrice = 0;
            }
            else if (price > 2.147483647E9) {
                clampedPrice = Integer.MAX_VALUE;
            }
            else {
                clampedPrice = (int)price;
            }
            if (clampedPrice < getMaxPrice(category, findIndexByItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every field goes through TimeUtil encoding. The encoded long timestamp is split into a high
     * word at [4] and a low word at [5], and getBuildingTimestamp joins them again.
     */
    private static int[] packBuilding(final int type, final int id, final int level, final int count, final long timestamp) {
        final int[] array = new int[6];
        array[1] = TimeUtil.encodeInt(type);
        array[0] = TimeUtil.encodeInt(id);
        array[2] = TimeUtil.encodeInt(level);
        array[3] = TimeUtil.encodeInt(count);
        array[4] = (int)(TimeUtil.encodeLong(timestamp) >> 32);
        array[5] = (int)TimeUtil.encodeLong(timestamp);
        return array;
    }
    /**
     * Only characters (category 1) have a count, read from column 4 of table 7. Every other
     * category gives 0.
     */
    public static int getCount(final int category, final int index) {
        if (category != 1) {
            return 0;
        }
        return GameBalance.getValue(getCategoryCode(category), 4, index);
    }
    /**
     * A character slot counts as low when inventory amount 3 is below its count. Every other
     * category never counts as low.
     */
    public static boolean isCountLow(final int category, final int index) {
        return category == 1 && Inventory.getAmount(3) < getCount(category, index);
    }
    /**
     * Scans character slots in order and stops at the first negative item id as the end of the
     * table. It returns the item id, not the slot, of the first character that matches type and
     * upgrade cost, is not default, is not already in the current city and is not unavailable.
     * Otherwise it returns -1.
     */
    public static int findAvailableCharacter(final int type, final int upgradeCost) {
        for (int length = ShopManager.states[1].length, i = 0; i < length; ++i) {
            final int itemId = getItemId(1, i);
            if (itemId < 0) {
                break;
            }
            if (type == CharacterDefinitions.getType(itemId) && upgradeCost == CharacterDefinitions.getUpgradeCost(itemId) && !isDefault(1, i) && CityManager.getCurrentCity().findCharacter(itemId) == null && !isUnavailable(1, i)) {
                return itemId;
            }
        }
        return -1;
    }
    /**
     * Attractions and decorations report the count left in the current or pending city. Characters
     * always report 1.
     */
    public static int getStock(final int category, final int index) {
        int stock = 0;
        if (category == 2 || category == 0) {
            stock = CityManager.getCityOrPending().getAvailableCount(getCategoryIndex(category), getItemId(category, index));
        }
        else {
            stock = 1;
        }
        return stock;
    }
    /**
     * Columns of a category's table: 0 item id, 1 purchasable when positive, 2 required level, 3
     * default when 1, 4 count.
     */
    public static int getItemId(final int category, final int index) {
        return GameBalance.getValue(getCategoryCode(category), 0, index);
    }
    public static boolean isDefault(final int category, final int index) {
        return GameBalance.getValue(getCategoryCode(category), 3, index) == 1;
    }
    public static boolean isPurchasable(final int category, final int index) {
        return GameBalance.getValue(getCategoryCode(category), 1, index) > 0;
    }
    public static boolean isLocked(final int category, final int index) {
        return ShopManager.locked[category][index];
    }
    /**
     * Decorations take their unlock level from BuildingTable instead of column 2, and a negative
     * item id gives 0.
     */
    public static int getRequiredLevel(final int category, final int index) {
        if (category == 2) {
            final int itemId = getItemId(category, index);
            return (itemId >= 0) ? BuildingTable.getUnlockLevel(itemId) : 0;
        }
        return GameBalance.getValue(getCategoryCode(category), 2, index);
    }
    public static boolean isUnavailable(final int category, final int index) {
        // A category or index of -1 returns true before any array access, so a failed lookup reads
        // as unavailable. After that come the locked flag, a low count, the level and the license.
        return category == -1 || index == -1 || ShopManager.locked[category][index] || isCountLow(category, index) || isLevelLocked(category, index) || isBlockedByLicense(category, index);
    }
    public static int getCounterValue(final int category, final int index) {
        Log2.trace();
        Log2.trace();
        // Returns -1 for an invalid category or slot instead of indexing.
        if (category == -1 || index == -1) {
            return -1;
        }
        return ShopManager.counters[category][index];
    }
    public static int getStateValue(final int category, final int index) {
        Log2.trace();
        Log2.trace();
        if (category == -1 || index == -1) {
            return -1;
        }
        // A state 0 entry that cannot be bought right now reads as 1, so callers see a separate
        // not-available state while the stored value stays 0.
        if (ShopManager.states[category][index] == 0 && isUnavailable(category, index)) {
            return 1;
        }
        return ShopManager.states[category][index];
    }
    /**
     * Scans from the last slot down, so with duplicate ids the highest slot wins: for ids [4, 7,
     * 4] and itemId 4 the result is 2. Returns -1 when there is no match.
     */
    public static int findIndexByItemId(final int category, final int itemId) {
        for (int i = ShopManager.states[category].length - 1; i >= 0; --i) {
            if (getItemId(category, i) == itemId) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Since getStateValue turns an unavailable 0 into 1, this amounts to a stored state of 0 on a
     * slot that is currently available.
     */
    public static boolean isBuyable(final int category, final int index) {
        return getStateValue(category, index) == 0 && !isUnavailable(category, index);
    }
    public static boolean isOwned(final int category, final int index) {
        return getStateValue(category, index) == 3;
    }
    public static void unlockItem(final int category, final int index) {
        ShopManager.locked[category][index] = false;
    }
    /**
     * Characters are never level-locked. Other items are locked while the next level is below the
     * required one: with required 5, next level 4 is locked and next level 5 is not.
     */
    private static boolean isLevelLocked(final int category, final int index) {
        return category != 1 && LevelManager.getNextLevel() < getRequiredLevel(category, index);
    }
    /**
     * Blocks a restricted item only while LicenseState.unlocked is false.
     */
    private static boolean isBlockedByLicense(final int category, final int index) {
        return CityBuilding.isRestricted(getCategoryIndex(category), getItemId(category, index)) && !LicenseState.unlocked;
    }
    /**
     * The online price wins when set. The reset value, encoded -1, decodes to a negative number
     * and falls back to the BuildingTable base price. Characters get 0.
     */
    public static int getPrice(final int category, final int index) {
        int price = 0;
        if (category == 0 || category == 2) {
            price = TimeUtil.decodeInt(ShopManager.prices[category][index]);
            if (price < 0) {
                price = BuildingTable.getBasePrice(getCategoryIndex(category), getItemId(category, index));
            }
        }
        return price;
    }
    public static boolean isDiscounted(final int category, final int index) {
        return (category == 0 || category == 2) && ShopManager.discounted[category][index] != 0;
    }
    /**
     * Always the BuildingTable base price, ignoring any online override. isPromoEligible compares
     * offers against this value.
     */
    public static int getMaxPrice(final int category, final int index) {
        if (category != 0 && category != 2) {
            return 0;
        }
        return BuildingTable.getBasePrice(getCategoryIndex(category), getItemId(category, index));
    }
    /**
     * Stops at the first empty row, since rows are packed. A row matches only when both its
     * category (type) and its id match.
     */
    public static int findBuildingIndex(final int type, final int id) {
        for (int i = 0; i < 1024; ++i) {
            if (ShopManager.buildings[i] == null || TimeUtil.decodeInt(ShopManager.buildings[i][0]) == -1) {
                return -1;
            }
            if (TimeUtil.decodeInt(ShopManager.buildings[i][1]) == type && TimeUtil.decodeInt(ShopManager.buildings[i][0]) == id) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Sizes each category from its table's row count, or 30, 36 and 40 when Log2.useFixedShopSizes
     * is set. It then gives every slot its starting state, lock and counter. Any previous arrays
     * and stored buildings are discarded.
     */
    public static void init() {
        ShopManager.buildings = new int[1024][];
        ShopManager.states = new int[3][];
        ShopManager.counters = new int[3][];
        ShopManager.locked = new boolean[3][];
        ShopManager.prices = new int[3][];
        ShopManager.discounted = new byte[3][];
        for (int i = 0; i < 3; ++i) {
            int rowCount = GameBalance.getRowCount(getCategoryCode(i));
            if (Log2.useFixedShopSizes) {
                if (i == 0) {
                    rowCount = 30;
                }
                else if (i == 1) {
                    rowCount = 36;
                }
                else {
                    rowCount = 40;
                }
            }
            ShopManager.locked[i] = new boolean[rowCount];
            ShopManager.states[i] = new int[rowCount];
            ShopManager.counters[i] = new int[rowCount];
            // Only attractions and decorations get price and discount rows. Row 1 stays null, so
            // every use of prices or discounted checks for category 0 or 2 first.
            if (i == 0 || i == 2) {
                ShopManager.prices[i] = new int[rowCount];
                for (int j = 0; j < rowCount; ++j) {
                    ShopManager.prices[i][j] = TimeUtil.encodeInt(-1);
                }
                ShopManager.discounted[i] = new byte[rowCount];
                for (int k = 0; k < rowCount; ++k) {
                    ShopManager.discounted[i][k] = 0;
                }
            }
        }
        for (int category = 0; category < 3; ++category) {
            for (int index = 0; index < ShopManager.states[category].length; ++index) {
                // Locked starts out true for every row whose column 1 is positive.
                ShopManager.locked[category][index] = isPurchasable(category, index);
                if (isDefault(category, index)) {
                    ShopManager.states[category][index] = 2;
                }
                else {
                    ShopManager.states[category][index] = 0;
                }
                ShopManager.counters[category][index] = 0;
            }
        }
        // Runs only after every array has been filled.
        PlayerProgress.refresh();
    }
    public static boolean isInitialized() {
        return ShopManager.states != null && ShopManager.states[0] != null;
    }
    public static int getBuildingCount(final int slot) {
        return TimeUtil.decodeInt(ShopManager.buildings[slot][3]);
    }
    public static long getBuildingTimestamp(final int slot) {
        // The mask keeps the low word's sign out of the upper 32 bits. A low word of 0x80000000 is
        // negative as an int, and without the mask the OR would set every high bit.
        return TimeUtil.decodeLong(((long)ShopManager.buildings[slot][4] << 32) | (ShopManager.buildings[slot][5] & 0xFFFFFFFFL));
    }
    /**
     * Closes the gap by moving later rows down one and clearing the last used row. With rows 0 to
     * 4 in use, removing 1 moves rows 2, 3 and 4 to 1, 2 and 3 and nulls row 4. An argument of -1
     * is ignored.
     */
    public static void removeBuilding(final int slot) {
        final int firstFreeBuildingSlot = firstFreeBuildingSlot();
        if (slot == -1) {
            return;
        }
        for (int i = slot; i < firstFreeBuildingSlot - 1; ++i) {
            ShopManager.buildings[i] = ShopManager.buildings[i + 1];
        }
        ShopManager.buildings[firstFreeBuildingSlot - 1] = null;
    }
    /**
     * Maps categories 0, 1 and 2 to GameBalance table codes 6, 7 and 8, and anything else to -1.
     */
    private static int getCategoryCode(final int category) {
        return (category == 0) ? 6 : ((category == 1) ? 7 : ((category == 2) ? 8 : -1));
    }
    /**
     * Returns an item id, not a slot, and stops at the first negative item id. Attractions and
     * decorations need stock left and must be buyable, while characters must not already be in the
     * city and must be available. Any other category returns -1.
     */
    public static int findFirstBuyable(final int category) {
        if (category == 0 || category == 2) {
            for (int length = ShopManager.states[category].length, i = 0; i < length; ++i) {
                final int itemId = getItemId(category, i);
                if (itemId < 0) {
                    break;
                }
                if (!isDefault(category, i) && getStock(category, i) > 0 && isBuyable(category, i)) {
                    return itemId;
                }
            }
        }
        else if (category == 1) {
            for (int length2 = ShopManager.states[category].length, j = 0; j < length2; ++j) {
                final int itemId2 = getItemId(category, j);
                if (itemId2 < 0) {
                    break;
                }
                if (!isDefault(category, j) && CityManager.getCurrentCity().findCharacter(itemId2) == null && !isUnavailable(1, j)) {
                    return itemId2;
                }
            }
        }
        return -1;
    }
    public static int getCategorySize(final int category) {
        return ShopManager.states[category].length;
    }
    /**
     * BuildingTable and CityBuilding index attractions as 0 and decorations as 1. getCategoryType
     * below maps the other way.
     */
    public static int getCategoryIndex(final int category) {
        switch (category) {
            case 0: {
                return 0;
            }
            case 2: {
                return 1;
            }
            default: {
                return -1;
            }
        }
    }
    public static int getCategoryType(final int index) {
        switch (index) {
            case 0: {
                return 0;
            }
            case 1: {
                return 2;
            }
            default: {
                return -1;
            }
        }
    }
    /**
     * Scans column 0 of table 7 from the first slot, so the first match wins, unlike
     * findIndexByItemId where the last match wins.
     */
    public static int findCharacterSlot(final int type) {
        for (int i = 0; i < ShopManager.states[1].length; ++i) {
            if (GameBalance.getValue(7, 0, i) == type) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Marks the character's slot as owned (3), but only when TycoonGameState is not visiting.
     */
    public static void grantCharacter(final int type) {
        if (!TycoonGameState.isVisiting()) {
            setState(1, findCharacterSlot(type), 3);
            Log2.log("ShopManager: New Character of type " + type + " Owned.");
        }
    }
    public static int getBuildingType(final int slot) {
        return TimeUtil.decodeInt(ShopManager.buildings[slot][1]);
    }
    public static int getBuildingId(final int slot) {
        return TimeUtil.decodeInt(ShopManager.buildings[slot][0]);
    }
    public static int getBuildingLevel(final int slot) {
        return TimeUtil.decodeInt(ShopManager.buildings[slot][2]);
    }
    /**
     * Adds the ids of stored buildings in category 0, leaving out id 28.
     */
    public static void collectOwnedIds(final Vector vector) {
        for (int firstFreeBuildingSlot = firstFreeBuildingSlot(), i = 0; i < firstFreeBuildingSlot; ++i) {
            if (getBuildingType(i) == 0) {
                final int buildingId = getBuildingId(i);
                if (buildingId != 28) {
                    vector.addElement(buildingId);
                }
            }
        }
    }

    /**
     * Scans decoration slots 0 to 41 by slot index and adds the item ids that are buyable and not
     * restricted under BuildingTable category 1. The decoration table must therefore have at least
     * 42 rows.
     */
    public static void collectBuyableIds(final Vector vector) {
        for (int i = 0; i < 42; ++i) {
            final boolean buyable = isBuyable(2, i);
            final int itemId = getItemId(2, i);
            if (buyable && !CityBuilding.isRestricted(1, itemId)) {
                vector.addElement(itemId);
            }
        }
    }

    public static int findStoredBuilding(final CityBuilding cityBuilding) {
        return findBuildingIndex(cityBuilding.category, cityBuilding.buildingId);
    }

    /**
     * Identical buildings share one row with a count. The first one appends a row with count 1 at
     * the end of the list, and later ones increment that count. The shop is saved through
     * RmsManager after each call.
     */
    public static void storeBuilding(final CityBuilding cityBuilding) {
        final int buildingIndex = findStoredBuilding(cityBuilding);
        if (buildingIndex == -1) {
            final int firstFreeBuildingSlot = firstFreeBuildingSlot();
            // levelIndex is kept encoded on CityBuilding, so it is decoded here before
            // packBuilding encodes it again.
            ShopManager.buildings[firstFreeBuildingSlot] = packBuilding(cityBuilding.category, cityBuilding.buildingId, TimeUtil.decodeInt(cityBuilding.levelIndex), 1, cityBuilding.getTimestamp());
        }
        else {
            ShopManager.buildings[buildingIndex][3] = TimeUtil.encodeInt(TimeUtil.decodeInt(ShopManager.buildings[buildingIndex][3]) + 1);
        }
        RmsManager.saveShop();
        new StringBuilder("Storing building").append(cityBuilding.getDescription());
        Log2.trace();
    }

    /**
     * Afterwards isInitialized is false and init must run again. The promo flags keep their
     * values.
     */
    public static void clearData() {
        ShopManager.buildings = null;
        ShopManager.states = null;
        ShopManager.counters = null;
        ShopManager.locked = null;
        ShopManager.prices = null;
        ShopManager.discounted = null;
    }

    /**
     * Decrements the count and drops the row once the count reaches 0 or less, which shifts later
     * rows down. A building with no stored row changes nothing.
     */
    public static void removeOneBuilding(final CityBuilding cityBuilding) {
        final int buildingIndex = findStoredBuilding(cityBuilding);
        if (buildingIndex == -1) {
            return;
        }
        ShopManager.buildings[buildingIndex][3] = TimeUtil.encodeInt(TimeUtil.decodeInt(ShopManager.buildings[buildingIndex][3]) - 1);
        if (TimeUtil.decodeInt(ShopManager.buildings[buildingIndex][3]) <= 0) {
            removeBuilding(buildingIndex);
        }
    }
    /**
     * Same as updatePromos, so the flags stay cleared until a catalog offer qualifies again.
     */
    public static void refreshPromos() { updatePromos(); }

    /** Storage slot of a stored building of this kind, or -1. */
    public static int findBuildingIndex(final CityBuilding cityBuilding) { return findStoredBuilding(cityBuilding); }

    // ---- names the shop screens use ----
    public static int getItemCount(final int category) { return getCategorySize(category); }
    /** Not listed in the shop (column 1 of the catalog table is 0). */
    public static boolean isHidden(final int category, final int index) { return !isPurchasable(category, index); }
    public static int getCategoryId(final int category) { return getCategoryIndex(category); }
    public static boolean isPurchased(final int category, final int index) { return isOwned(category, index); }
    public static boolean isAvailable(final int category, final int index) { return isBuyable(category, index); }
    public static void refresh() { updatePromos(); }
    /**
     * Both the sale check and the badge check for a tab return the same promo flag.
     */
    public static boolean isTab0OnSale() { return getAttractionPromo(); }
    public static boolean isTab2OnSale() { return getDecorationPromo(); }
    public static boolean hasTab0Badge() { return getAttractionPromo(); }
    public static boolean hasTab2Badge() { return getDecorationPromo(); }
    /** Stored buildings (the storage tab): count, then per slot its category and id. */
    public static int getOwnedCount() { return firstFreeBuildingSlot(); }
    public static int getOwnedEntry(final int slot) { return getBuildingType(slot); }
    public static int getOwnedItemId(final int slot) { return getBuildingId(slot); }
    /**
     * True only for state 3 as reported through getStateValue.
     */
    public static boolean checkSlot(final int category, final int index) { return isOwned(category, index); }
    /** State of a shop entry (3 = owned). */
    public static int getItemType(final int category, final int index) { return getStateValue(category, index); }
    /** The character shop slot (table 7 row) of a character type (BuildingScreen fills and opens its slots with it). */
    public static int getItemType(final int index) { return findCharacterSlot(index); }
    public static int getEntryCategory(final int index) { return getCategoryType(index); }
    public static int findSlot(final int category, final int itemId) { return findIndexByItemId(category, itemId); }
    public static int findShopSlot(final int category, final int itemId) { return findIndexByItemId(category, itemId); }
    public static int getItemIndex(final int category, final int itemId) { return findIndexByItemId(category, itemId); }
    /**
     * The second argument is passed as the upgrade cost to match.
     */
    public static int getSelectedItem(final int type, final int row) { return findAvailableCharacter(type, row); }
    public static int getSelectedItemId(final int category) { return findFirstBuyable(category); }
    public static int getDefaultItem(final int category) { return findFirstBuyable(category); }
    public static boolean requiresUnlock(final int category, final int index) { return isLocked(category, index); }
    public static int getUnlockCost(final int category, final int index) { return getCount(category, index); }
    /** A character left the player's city: its shop entry is no longer owned. */
    public static void onCharacterReleased(final int type) {
        // Skipped while visiting. Resetting the slot to 0 makes getStateValue report 0 or 1
        // depending on availability.
        if (!TycoonGameState.isVisiting()) {
            setState(1, findCharacterSlot(type), 0);
        }
    }
}
