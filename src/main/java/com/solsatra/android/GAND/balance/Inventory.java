/*
 * Keeps the player's economy in static state: four capped resources, 93 consumable counters,
 * per-type bonus counts and a listener list, with the counters stored through TimeUtil.rotateInt
 * and read back through unrotateInt. initializeLists must run before any member that touches these
 * arrays, since it allocates them and then calls initialize; release drops them again. Changes
 * flow through addResourceAmount and addConsumable, which clamp the value, notify the
 * GameEventListener list and then hand on to task tracking, saving or online progress. The payment
 * methods draw on the same stock and open the shop for a shortfall, while the interpolation
 * methods turn balance-table rows into prices and amounts.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.engine.ActionCallback;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.net.OnlineUtils;
import java.util.Vector;
import org.json.JSONArray;

public final class Inventory {
    /**
     * Shared callback for payGemsNoCallback; its onRelease does nothing, so a gem shortfall
     * through that path only opens the shop.
     */
    private static final ActionCallback defaultCallback = new NoOpCallback();
    /**
     * Extra count per consumable type, stored rotated; initialize does not reset it, and
     * rollReward adds it to the computeAmounts entry when judging which types can be rolled.
     */
    private static int[] bonusAmounts;
    /**
     * XP kept apart from resources[0]: getXp, setXp, initialize and resetXpAndRefresh use this
     * field, while addResource(0, ...) changes resources[0].
     */
    private static int xp;
    /**
     * Rotated amounts for resource types 0 to 3, which the log texts in setResourceAmount name XP,
     * magic, gems and park points.
     */
    private static int[] resources;
    /**
     * Amounts that restoreSavedResources adds on top of the current stock and then sets back to 0;
     * a zero value adds nothing.
     */
    public static int savedGems;
    public static int savedMagic;
    /**
     * Absolute values that restoreSavedResources sets before adding the saved amounts; -1 means
     * nothing is pending, and any value from 0 up is applied.
     */
    public static int pendingGemsRestore = -1;
    public static int pendingMagicRestore = -1;

    /**
     * Item ids queued by addPremiumCharacter and handed out by giveExtraResourcesAfterReset, which
     * sets the queue back to null.
     */
    public static JSONArray pendingPremiumChars;
    /**
     * Registered GameEventListener instances, kept without null or duplicates; it is created by
     * initializeLists, so adding listeners needs that call first.
     */
    private static Vector listeners;
    /**
     * Single buffer reused by every computeAmounts call: each caller gets this same array, and the
     * next call overwrites it, so a result must be read before anything computes again.
     */
    private static int[] computedAmounts = new int[93];

    private static int[] consumables;
    /**
     * Set by payMagic to the magic held when it fell short, and reset to 0 at the start of
     * payMagic and of payGemsNoCallback.
     */
    private static int lastPurchaseCost;
    /**
     * Hold the most recent deduction applied by addResourceAmount to magic and to gems, as the
     * negative amount requested; the setters let callers overwrite them.
     */
    private static int pendingMagicDeduction;
    private static int pendingGemDeduction;

    /**
     * Zeroes the four resources through setResourceAmount, which still applies the caps, then xp
     * and all 93 consumables. bonusAmounts and the listener list stay as they are, and
     * setConsumable sends no notifications, so listeners hear nothing of this reset.
     */
    public static void initialize() {
        setResourceAmount(0, 0);
        setResourceAmount(2, 0);
        setResourceAmount(1, 0);
        setResourceAmount(3, 0);

        xp = TimeUtil.rotateInt(0);

        for (int i = 0; i < 93; i++) {
            setConsumable(i, 0);
        }
    }

    /**
     * Builds a fresh array {1, 10} on each call, so a caller can change its copy without affecting
     * later calls.
     */
    public static int[] getDefaultLimits() {
        int[] defaults = new int[2];
        defaults[0] = 1;
        defaults[1] = 10;
        return defaults;
    }

    /**
     * Builds, per consumable type, the demand left after what is held: the bonuses of unlocked
     * characters plus the next-level rewards of waiting pedestrians, minus the held count, floored
     * at 0. Each entry stays rotated, as do the type and amount pairs read from the pedestrian
     * rewards.
     */
    public static int[] computeAmounts() {
        Vector vector;
        Pedestrian pedestrian;
        // Rotated zero and one are computed once and reused, for the reset and for types 77 to 92.
        int encodedZero = TimeUtil.rotateInt(0);
        int max = TimeUtil.rotateInt(1);

        for (int i = 0; i < computedAmounts.length; i++) {
            computedAmounts[i] = encodedZero;
        }

        // Character ids 1 to 35 are scanned; for each unlocked one, table 4 columns 11, 13 and 15
        // give the consumable type that receives that character's slot 0, 1 and 2 amounts.
        for (int j = 1; j < 36; j++) {
            if (CharacterDefinitions.isUnlocked(j)) {
                applyBonus(11, j, computedAmounts, 0);
                applyBonus(13, j, computedAmounts, 1);
                applyBonus(15, j, computedAmounts, 2);
            }
        }

        vector = new Vector();
        CityManager.getCurrentCity().collectPedestrians(vector);

        for (int i = 0; i < vector.size(); i++) {
            pedestrian = (Pedestrian) vector.elementAt(i);
            // A pedestrian adds its next-level rewards only when it is below its top level, not
            // busy, and hasLevel(level + 1) is false. Each of the three reward rows is a rotated
            // pair of type and amount, so a row whose type is 0 adds to entry 0.
            if (!pedestrian.isMaxLevel() && !pedestrian.isBusy() && !(pedestrian.hasLevel(TimeUtil.unrotateInt(pedestrian.level) + 1))) {
                int[][] rewards = pedestrian.getLevelRewards(TimeUtil.unrotateInt(pedestrian.level) + 1);
                computedAmounts[TimeUtil.unrotateInt(rewards[0][0])] = TimeUtil.rotateInt(TimeUtil.unrotateInt(computedAmounts[TimeUtil.unrotateInt(rewards[0][0])]) + TimeUtil.unrotateInt(rewards[0][1]));
                computedAmounts[TimeUtil.unrotateInt(rewards[1][0])] = TimeUtil.rotateInt(TimeUtil.unrotateInt(computedAmounts[TimeUtil.unrotateInt(rewards[1][0])]) + TimeUtil.unrotateInt(rewards[1][1]));
                computedAmounts[TimeUtil.unrotateInt(rewards[2][0])] = TimeUtil.rotateInt(TimeUtil.unrotateInt(computedAmounts[TimeUtil.unrotateInt(rewards[2][0])]) + TimeUtil.unrotateInt(rewards[2][1]));
            }
        }

        // Types 77 to 92 start at 1 whatever the characters or pedestrians need, so after the
        // subtraction they read 1 until one is held.
        for (int j = 77; j <= 92; j++) {
            computedAmounts[j] = max;
        }

        // Example: a demand of 5 with 2 held gives 3; a demand of 2 with 5 held gives -3, which is
        // reset to 0. The loop runs over consumables.length, which is 93 like this buffer.
        for (int i = 0; i < consumables.length; i++) {
            computedAmounts[i] = TimeUtil.rotateInt(TimeUtil.unrotateInt(computedAmounts[i]) - getConsumable(i));
            if (TimeUtil.unrotateInt(computedAmounts[i]) < 0) {
                computedAmounts[i] = encodedZero;
            }
        }

        return computedAmounts;
    }

    public static int[] getBonusAmounts() {
        return bonusAmounts;
    }

    /**
     * Clears xp and then asks RmsManager.saveTutoGems to write its record; resources[0] is left
     * unchanged.
     */
    public static void resetXpAndRefresh() {
        xp = TimeUtil.rotateInt(0);
        RmsManager.saveTutoGems();
    }

    public static int getXp() {
        return TimeUtil.unrotateInt(xp);
    }

    public static int getPendingMagicDeduction() {
        return pendingMagicDeduction;
    }

    public static int getPendingGemDeduction() {
        return pendingGemDeduction;
    }

    /**
     * Absolute restores are applied first, then the saved amounts are added on top without task
     * tracking. Afterwards the saved amounts become 0 and the restores -1, so a repeat call changes
     * nothing.
     */
    public static void restoreSavedResources() {
        Log2.reservedLog("RmsManager: RMS KK magic and gems " + savedGems + " , " + savedMagic);
        if (pendingGemsRestore >= 0) {
            setResourceAmount(2, pendingGemsRestore);
        }
        if (pendingMagicRestore >= 0) {
            setResourceAmount(1, pendingMagicRestore);
        }
        // Example: pendingGemsRestore 40 and savedGems 5 leave 45 gems, unless the gem maximum or
        // the per-change limit is lower, because both steps clamp. Listeners are still notified
        // here, since the false flag only skips the task update.
        if (savedGems != 0) {
            addResourceAmount(2, savedGems, false);
        }
        if (savedMagic != 0) {
            addResourceAmount(1, savedMagic, false);
        }
        savedMagic = 0;
        savedGems = 0;
        pendingGemsRestore = -1;
        pendingMagicRestore = -1;

        Log2.reservedLog("RmsManager: RMS QQ magic and gems " + getResourceAmount(2) + " , " + getResourceAmount(1));
    }

    /**
     * Does nothing unless ids are queued; otherwise each id goes through
     * PriceCheck.addDiapItemFromGift in queue order, the queue is cleared so a second call gives
     * nothing, and the online profile is refreshed once.
     */
    public static void giveExtraResourcesAfterReset() {
        if (!OnlineUtils.isEmpty(pendingPremiumChars)) {
            Log2.reservedLog("RmsManager: giveExtraResourcesAfterReset: Found initial Premium Chars array that will be given to user: " + pendingPremiumChars);
            for (int i = 0; i < pendingPremiumChars.length(); ++i) {
                PriceCheck.addDiapItemFromGift(pendingPremiumChars.optString(i));
            }
            pendingPremiumChars = null;
            DmkOnline.refreshProfile();
        }
    }

    public static int getLastPurchaseCost() {
        return lastPurchaseCost;
    }

    /**
     * True when any of the three given types has a positive computeAmounts entry; it rebuilds the
     * whole shared buffer on each call.
     */
    public static boolean anyConsumableAvailable(int i1, int i2, int i3) {
        int[] computed = computeAmounts();
        return TimeUtil.unrotateInt(computed[i1]) > 0 || TimeUtil.unrotateInt(computed[i2]) > 0 || TimeUtil.unrotateInt(computed[i3]) > 0;
    }

    /**
     * Reads from the given table 4 column the type that this character feeds; a type of 0 means
     * the slot adds nothing. Example: type 7 and a slot amount of 3 raise target[7] by 3, still
     * stored rotated.
     */
    private static void applyBonus(int column, int type, int[] target, int slot) {
        int rowIndex = GameBalance.getValue(4, column, type);
        if (rowIndex != 0) {
            target[rowIndex] = TimeUtil.rotateInt(TimeUtil.unrotateInt(target[rowIndex]) + (CharacterDefinitions.getSlotAmount(type, slot)));
        }
    }

    /**
     * Null and an instance that is already registered are ignored; listeners are called in
     * registration order.
     */
    public static void addListener(GameEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Removes each row's amount of its item, capped at the held count so the stock never goes
     * below zero; rows whose item is 0 are skipped. Example: 2 held and 5 required removes 2. Rows
     * must be rotated pairs, as consumeConsumablesFor and the pedestrian rewards provide.
     */
    private static void consumeRewards(int[][] rewards) {
        int itemId;
        int amount;
        for (int i = 0; i < rewards.length; i++) {
            itemId = TimeUtil.unrotateInt(rewards[i][0]);
            if (itemId != 0) {
                amount = TimeUtil.unrotateInt(rewards[i][1]);
                int currentAmount = getConsumable(itemId);
                if (currentAmount < amount) {
                    amount = currentAmount;
                }
                addConsumable(itemId, -amount);
            }
        }
    }

    /**
     * Deducts the gems with task tracking on when enough are held. Otherwise nothing is taken: the
     * callback's onRelease runs first (skipped for null) and the shop is asked for the shortfall.
     * Example: 30 gems and a cost of 50 request 20 and return false. The return value is the only
     * sign of success.
     */
    public static boolean payGems(int amount, ActionCallback callback) {
        Log2.reservedLog("PAY GEMS " + amount);
        int gems = getResourceAmount(2);
        boolean result;
        if (gems >= amount) {
            addResourceAmount(2, -amount, true);
            result = true;
        } else {
            if (callback != null)
                callback.onRelease();
            ShopState.getInstance().requestCash(amount - gems, callback, true);
            result = false;
        }
        return result;
    }

    /**
     * Creates the queue when it is null or empty, then appends; the same id can be queued more
     * than once.
     */
    public static void addPremiumCharacter(String diapItemId) {
        if (OnlineUtils.isEmpty(pendingPremiumChars)) {
            pendingPremiumChars = new JSONArray();
        }
        pendingPremiumChars.put(diapItemId);
    }

    public static void removeListener(GameEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Deducts the magic when enough is held, recording analytics event 83 first. On a shortfall it
     * brackets the missing amount in table 5 column 1, interpolates column 0 of those rows into a
     * gem cost, records the magic held in lastPurchaseCost, refreshes the menu when the gems would
     * cover that cost, and opens the magic shop for the missing amount. That branch always returns
     * false.
     */
    public static boolean payMagic(int amount, ActionCallback callback) {
        lastPurchaseCost = 0;
        int magic = getResourceAmount(1);
        if (magic < amount) {
            int missing = amount - magic;
            int prevValue = 0;
            int lowerValue = 0;
            int upperValue;
            int prevIndex = 0;
            int lowerIndex = 0;
            int upperIndex = 0;
            int rowCount = GameBalance.getRowCount(5);
            // Same bracket walk as interpolateValue, but it searches column 1 and maps to column
            // 0, the reverse direction. Example: column 1 rows 50 and 200 with 100 missing: row 0
            // is not above 100 and row 1 is, so lowerValue is 50, upperValue 200 and the fraction
            // (200 - 100) / 150.
            while (true) {
                if (upperIndex >= rowCount) {
                    // Beyond the table: use its last two rows
                    upperIndex = prevIndex;
                    upperValue = prevValue;
                    break;
                }
                upperValue = GameBalance.getValue(5, 1, upperIndex);
                if (upperValue > missing) {
                    lowerIndex = prevIndex;
                    lowerValue = prevValue;
                    break;
                }
                lowerIndex = prevIndex;
                lowerValue = prevValue;
                prevValue = upperValue;
                prevIndex = upperIndex;
                upperIndex++;
            }
            int gemCost = Log2.lerpInt(GameBalance.getValue(5, 0, lowerIndex), GameBalance.getValue(5, 0, upperIndex),
                    (float) (upperValue - missing) / (upperValue - lowerValue));
            lastPurchaseCost = getResourceAmount(1);
            if (getResourceAmount(2) >= gemCost) {
                GameMenuScreen.getInstance().refreshAll();
            }
            ShopState.getInstance().requestMagic(amount - magic, callback, true);
            return false;
        }
        Analytics.trackEvent(83);
        addResourceAmount(1, -amount, true);
        return true;
    }

    /**
     * Adds a signed amount and floors the result at 0, so a removal larger than the stock leaves
     * 0. Listeners get the type and the old count only when the count really changed; for example
     * 3 held and -5 applied reports old value 3 with 0 now stored. Only positive amounts are
     * reported online, as a ConsumableProgressItem of that amount.
     */
    public static void addConsumable(int consumableId, int amount) {
        new StringBuilder("GetConsumable() - Invalid Consumable type (").append(consumableId).append(")");
        Log2.reserved1();

        int current = TimeUtil.unrotateInt(consumables[consumableId]);
        int newValue = current + amount;
        if (newValue < 0) {
            newValue = 0;
        }
        consumables[consumableId] = TimeUtil.rotateInt(newValue);
        if (newValue != current) {
            notifyConsumableChanged(consumableId, current, false);
        }
        if (amount > 0) {
            DmkOnline.addProgressItem(new ConsumableProgressItem(consumableId, amount));
        }
    }

    public static void addResource(int type, int amount) {
        addResourceAmount(type, amount, true);
    }

    /**
     * Looks up table 38. The row is the last one whose column 0 threshold is not above value,
     * falling back to row 0 when even the first threshold is larger; the column is clamped to the
     * last column. Example: thresholds 0, 10 and 20 with value 15 stop the loop at row 2 and read
     * row 1. Thresholds must ascend for this to pick the bracket.
     */
    public static int findTableEntry(int column, int value) {
        int tableId = 38;
        int rowCount = GameBalance.getRowCount(tableId);
        int numCols = GameBalance.getColumnCount(tableId);
        column = column < numCols ? column : numCols - 1;
        int i;
        for (i = 0; i < rowCount; i++) {
            int threshold = GameBalance.getValue(tableId, 0, i);
            if (threshold > value) {
                break;
            }
        }
        return GameBalance.getValue(tableId, column, i > 0 ? i - 1 : i);
    }

    /**
     * Stores the value rotated, with no clamp and no notification, unlike the consumable setters.
     */
    public static void setBonusAmount(int id, int value) {
        bonusAmounts[id] = TimeUtil.rotateInt(value);
    }

    /**
     * Unlike addConsumable, this neither floors at 0 nor notifies, so the stored count can go
     * negative.
     */
    public static void addBonusAmount(int id, int value) {
        int current = TimeUtil.unrotateInt(bonusAmounts[id]);
        bonusAmounts[id] = TimeUtil.rotateInt(current + value);
    }

    /**
     * Sets a consumable directly, flooring negatives at 0, without listener notification or a
     * progress item; addConsumable is the path that has those.
     */
    public static void setConsumable(int type, int value) {
        new StringBuilder("GetConsumable() - Invalid Consumable type (").append(type).append(")");
        Log2.reserved1();
        if (value < 0) {
            value = 0;
        }
        consumables[type] = TimeUtil.rotateInt(value);
    }

    /**
     * Clamps to 0 and to the per-type maximum in table 3 column 1, rows 8 to 11. The log reads the
     * old value before the write. Listeners are not told; setResourceAndNotify adds that.
     */
    public static void setResourceAmount(int resource, int value) {
        new StringBuilder("SetResourceAmount() - Invalid Resource type (").append(resource).append(")");
        Log2.reserved1();
        if (value < 0) {
            value = 0;
        }
        // Types outside 0 to 3 skip the cap; the four-entry array still limits the index.
        switch (resource) {
            case 0:
                Log2.reservedLog("Set " + value + " Current XP:" + getResourceAmount(resource));
                int limit = GameBalance.getValue(3, 1, 8);// xp
                if (value > limit)
                    value = limit;
                break;
            case 1:
                Log2.reservedLog("Set " + value + " Current MAGIC:" + getResourceAmount(resource));
                limit = GameBalance.getValue(3, 1, 9);// magic
                if (value > limit)
                    value = limit;
                break;
            case 2:
                Log2.reservedLog("Set " + value + " Current GEMS:" + getResourceAmount(resource));
                limit = GameBalance.getValue(3, 1, 10);// gems
                if (value > limit)
                    value = limit;
                break;
            case 3:
                Log2.reservedLog("Set " + value + " Current PARK POINTS:" + getResourceAmount(resource));
                limit = GameBalance.getValue(3, 1, 11);// park points
                if (value > limit)
                    value = limit;
                break;
        }
        resources[resource] = TimeUtil.rotateInt(value);
    }

    /**
     * Writes first and notifies second, so listeners see the new, clamped value already stored.
     */
    public static void setResourceAndNotify(int resource, int amount) {
        setResourceAmount(resource, amount);
        notifyResourceChanged(resource);
    }

    /**
     * Type 0 (XP) changes are dropped while the current city's XP flag is off (the debug page's "XP
     * Active"). A positive amount is first cut to the per-change limit (table 3 rows 4 to 7), then
     * the total to the maximum (rows 8 to 11). A deduction larger than the stock leaves zero.
     */
    private static void addResourceAmount(int resource, int amount, boolean notify) {
        new StringBuilder("AddResourceAmount() - Invalid Resource type (").append(resource).append(")");
        Log2.reserved1();

        // The check on resource != 0 comes first, so the city's XP flag is read only for XP.
        if (resource != 0 || CityManager.getCurrentCity().xpActive) {
            int currentAmount = TimeUtil.unrotateInt(resources[resource]);
            int newAmount = currentAmount;
            // Starts at Integer.MAX_VALUE, so an unknown type has no maximum; its per-change limit
            // is the amount itself, which disables that cap too.
            int resourceMax = 0x7fffffff;
            int validMaxTableId;
            switch (resource) {
                case 0:
                    validMaxTableId = GameBalance.getValue(3, 1, 4);
                    resourceMax = GameBalance.getValue(3, 1, 8);// xp
                    break;
                case 1:
                    validMaxTableId = GameBalance.getValue(3, 1, 5);
                    resourceMax = GameBalance.getValue(3, 1, 9);// magic
                    break;
                case 2:
                    validMaxTableId = GameBalance.getValue(3, 1, 6);
                    resourceMax = GameBalance.getValue(3, 1, 10);// gems
                    break;
                case 3:
                    validMaxTableId = GameBalance.getValue(3, 1, 7);
                    resourceMax = GameBalance.getValue(3, 1, 11);// park points
                    break;
                default:
                    validMaxTableId = amount;
                    break;
            }

            // Example: a per-change limit of 500 turns a grant of 800 into 500; negative amounts
            // are never cut here.
            if (amount > 0 && amount > validMaxTableId) {
                amount = validMaxTableId;
            }
            GameMenuScreen.getInstance().refreshAll();

            if (amount >= 0) {
                // Compared as maximum minus current so that a large grant cannot overflow int.
                // Example: current 90, maximum 100 and amount 20 give 20 > 10, so the total
                // becomes 100; for a deduction, 30 held and -50 leave 0.
                if (amount > resourceMax - currentAmount) {
                    newAmount = resourceMax;
                } else {
                    newAmount = newAmount + amount;
                }
            } else if (currentAmount < -amount) {
                newAmount = 0;
            } else {
                newAmount = newAmount + amount;
            }
            resources[resource] = TimeUtil.rotateInt(newAmount);
            Log2.reservedLog("NEW RESOURCE " + resource + " VALUE: " + newAmount);
            // Listeners hear of every change made here whatever the notify flag says; the flag
            // only gates the magic task update below.
            notifyResourceChanged(resource);
            if (resource == 0) {
                Log2.reservedLog("SUPERXP GIVING " + amount + " XP, currently at " + TimeUtil.unrotateInt(resources[0]));
            } else if (resource == 1) {
                if (notify) {
                    // Task 7 is moved to the new magic total, not to the amount added.
                    TaskTracker.get().advanceTo(7, newAmount);
                }
            } else if (resource == 3) {
                // A park point change refreshes the city list and the online leaderboard.
                CityManager.getCurrentCity().updateCities();
                DmkOnline.refreshLeaderBoard();
            }
            // For gems, a save is requested whenever the new total differs from the amount
            // applied.
            if (newAmount != amount) {
                if (resource == 2) {
                    RmsManager.requestSave();
                }
            }
            // Only magic and gem deductions are recorded, as the requested negative amount; a
            // deduction clamped to zero still records the full request.
            if (amount < 0) {
                if (resource == 1) {
                    pendingMagicDeduction = amount;
                } else if (resource == 2) {
                    pendingGemDeduction = amount;
                }
            }
        }
    }

    /**
     * Allocates every array fresh, so earlier counts are lost, and then zeroes them through
     * initialize; release undoes this.
     */
    public static void initializeLists() {
        resources = new int[4];
        consumables = new int[93];
        bonusAmounts = new int[93];
        listeners = new Vector(2, 2);
        Inventory.initialize();
    }

    /**
     * Passes the previous count, not the new one, which is already stored when listeners run;
     * addConsumable, the only caller, passes false for the flag.
     */
    private static void notifyConsumableChanged(int type, int oldValue, boolean isOverflow) {
        for (int i = 0; i < listeners.size(); i++) {
            ((GameEventListener) listeners.elementAt(i)).onResourceAmountChanged(type, oldValue, isOverflow);
        }
    }

    /**
     * Maps a value found in table 5 column 0 to column 1 by interpolating between the bracketing
     * rows, with fraction (upperValue - target) / range handed to Log2.lerpInt. Example: column 0
     * rows 10 and 50 with target 30 bracket rows 0 and 1 at fraction (50 - 30) / 40 = 0.5. A zero
     * range, as with an empty table, returns 0.
     */
    public static int interpolateValue(int target) {
        int prevValue = 0;
        int lowerValue = 0;
        int upperValue;
        int prevIndex = 0;
        int lowerIndex = 0;
        int upperIndex = 0;
        int rowCount = GameBalance.getRowCount(5);
        // prev tracks the last row not above the target and lower the row before it; the first row
        // above the target ends the walk with lower set to prev. Below the first row, both ends
        // read row 0. Past the table the fraction leaves 0 to 1: rows 10 and 50 with target 80
        // give (50 - 80) / 40 = -0.75.
        while (true) {
            if (upperIndex >= rowCount) {
                // Beyond the table: use its last two rows
                upperIndex = prevIndex;
                upperValue = prevValue;
                break;
            }
            upperValue = GameBalance.getValue(5, 0, upperIndex);
            if (upperValue > target) {
                lowerIndex = prevIndex;
                lowerValue = prevValue;
                break;
            }
            lowerIndex = prevIndex;
            lowerValue = prevValue;
            prevValue = upperValue;
            prevIndex = upperIndex;
            upperIndex++;
        }
        int lowerResult = GameBalance.getValue(5, 1, lowerIndex);
        int upperResult = GameBalance.getValue(5, 1, upperIndex);
        int range = upperValue - lowerValue;
        return range == 0 ? 0 : Log2.lerpInt(lowerResult, upperResult, (float) (upperValue - target) / (float) range);
    }

    /**
     * Swaps magic (1) and gems (2); any other type gives -1.
     */
    public static int getOtherResourceType(int type) {
        if (type == 2)
            return 1;
        else if (type == 1) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Fills at most one of three rotated slots and leaves the others at -1: slot 2 a consumable
     * type, slot 1 the table 14 column 4 amount, slot 0 the column 2 amount. A roll of 1 to 100
     * chooses the branch: with pedestrianRange 20 and expRange 30, rolls 1 to 20 try a consumable,
     * 21 to 50 fill slot 1 and 51 to 100 fill slot 0.
     */
    public static int[] rollReward(int level) {
        int[] reward = new int[3];
        reward[0] = TimeUtil.rotateInt(-1);
        reward[1] = TimeUtil.rotateInt(-1);
        reward[2] = TimeUtil.rotateInt(-1);

        int roll = Log2.randomInRange(1, 100);
        int expRange = GameBalance.getValue(14, 3, 1);
        int pedestrianRange = GameBalance.getValue(14, 5, 1);

        if (roll <= pedestrianRange) {
            // Roll for a consumable among the available, eligible types
            int[] cachedAmounts = computeAmounts();
            int[] bonusArray = getBonusAmounts();

            // A type is eligible when its computeAmounts entry plus its bonus is positive,
            // questManager.hasQuestWithFlag accepts it and isExcludedType does not. Counting first
            // lets the id array be sized exactly, so both passes must use the same test.
            int eligibleCount = 0;
            for (int i = 0; i < cachedAmounts.length; i++) {
                if (TimeUtil.unrotateInt(cachedAmounts[i]) + TimeUtil.unrotateInt(bonusArray[i]) > 0 && CatalogHolder.questManager.hasQuestWithFlag(i) && !isExcludedType(i)) {
                    eligibleCount++;
                }
            }

            int[] eligible = new int[eligibleCount];
            int idx = 0;
            for (int i = 0; i < cachedAmounts.length; i++) {
                if (TimeUtil.unrotateInt(cachedAmounts[i]) + TimeUtil.unrotateInt(bonusArray[i]) > 0 && CatalogHolder.questManager.hasQuestWithFlag(i) && !isExcludedType(i)) {
                    eligible[idx] = i;
                    idx++;
                }
            }

            int[] eligibleWeights = new int[eligible.length];
            // With nothing eligible, the roll is drawn again over the non-consumable share, 1 to
            // 100 - pedestrianRange, and split by expRange as in the outer branches.
            if (eligible.length == 0) {
                roll = Log2.randomInRange(1, 100 - pedestrianRange);
                if (roll <= expRange) {
                    reward[1] = TimeUtil.rotateInt(GameBalance.getValue(14, 4, 1));
                } else {
                    reward[0] = TimeUtil.rotateInt(GameBalance.getValue(14, 2, 1));
                }
            } else {
                // Each weight comes from table 16, at the row that table 15 gives for the type.
                // Example: weights 3, 5 and 2 total 10; a roll of 7 passes the first weight (3),
                // stops at 8 and picks the second type.
                int totalWeight = 0;
                for (int i = 0; i < eligible.length; i++) {
                    int pedIndex = GameBalance.getValue(15, 1, eligible[i]);
                    eligibleWeights[i] = GameBalance.getValue(16, 1, pedIndex);
                    totalWeight += eligibleWeights[i];
                }

                roll = Log2.randomInRange(1, totalWeight);
                int i = 0;
                int accumulated = eligibleWeights[i];
                while (accumulated < roll) {
                    i++;
                    accumulated += eligibleWeights[i];
                }
                reward[2] = TimeUtil.rotateInt(eligible[i]);
            }
        } else if (roll <= expRange + pedestrianRange) {
            reward[1] = TimeUtil.rotateInt(GameBalance.getValue(14, 4, 1));
        } else {
            reward[0] = TimeUtil.rotateInt(GameBalance.getValue(14, 2, 1));
        }

        return reward;
    }

    /**
     * Returns the held count itself; hasConsumable instead tests the computeAmounts entry.
     */
    public static int getConsumable(int type) {
        new StringBuilder("GetConsumable() - Invalid Consumable type (").append(type).append(")");
        Log2.reserved1();
        return TimeUtil.unrotateInt(consumables[type]);
    }

    public static int getTableValue21(int type) {
        return GameBalance.getValue(21, 6, type);
    }

    /**
     * Turns a remaining time in ms into a price from table 13, comparing against column 0 times
     * 1000. Zero time costs 0, and a positive time that interpolates to 0 is raised to 1. Example:
     * column 0 rows 60 and 600 with 300000 ms bracket rows 0 and 1 at fraction (600000 - 300000) /
     * 540000.
     */
    public static int interpolateTimeMillis(int currentMillis) {
        if (currentMillis == 0)
            return 0;
        int prevValue = 0;
        int lowerValue = 0;
        int upperValue;
        int prevIndex = 0;
        int lowerIndex = 0;
        int upperIndex = 0;
        int rowCount = GameBalance.getRowCount(13);
        while (true) {
            if (upperIndex >= rowCount) {
                // Beyond the table: use its last two rows
                upperIndex = prevIndex;
                upperValue = prevValue;
                break;
            }
            upperValue = GameBalance.getValue(13, 0, upperIndex) * 1000;
            if (upperValue > currentMillis) {
                lowerIndex = prevIndex;
                lowerValue = prevValue;
                break;
            }
            lowerIndex = prevIndex;
            lowerValue = prevValue;
            prevValue = upperValue;
            prevIndex = upperIndex;
            upperIndex++;
        }
        int lowerResult = GameBalance.getValue(13, 1, lowerIndex);
        int upperResult = GameBalance.getValue(13, 1, upperIndex);
        int range = upperValue - lowerValue;
        int result = Log2.lerpInt(lowerResult, upperResult, (float) (upperValue - currentMillis) / (float) range);
        return (result == 0 && currentMillis > 0) ? 1 : result;
    }

    public static int getBonusAmount(int id) {
        return TimeUtil.unrotateInt(bonusAmounts[id]);
    }

    /**
     * Tests the computeAmounts entry, which is the remaining demand and not the held count; it
     * rebuilds the whole buffer on each call.
     */
    public static boolean hasConsumable(int type) {
        return TimeUtil.unrotateInt(computeAmounts()[type]) > 0;
    }

    /**
     * Types 27 to 30 and 77 to 92 are never offered by rollReward.
     */
    private static boolean isExcludedType(int type) {
        switch (type) {
            case 27:
            case 28:
            case 29:
            case 30:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
                return true;
        }
        return false;
    }

    /**
     * Returns 0 before initializeLists, after release, and for a stored value that is not
     * positive.
     */
    public static int getResourceAmount(int resourceId) {
        return resources != null && TimeUtil.unrotateInt(resources[resourceId]) > 0 ? TimeUtil.unrotateInt(resources[resourceId]) : 0;
    }

    /**
     * Clears lastPurchaseCost first, since payGems itself never writes it.
     */
    public static boolean payGemsNoCallback(int cost) {
        lastPurchaseCost = 0;
        return payGems(cost, defaultCallback);
    }

    /**
     * True when each of the character's three slots is empty (item 0) or covered by the held
     * count; the first short slot returns false. Example: needing 4 of an item with 3 held fails.
     */
    public static boolean hasRequiredConsumables(int level) {
        for (int req = 0; req < 3; req++) {
            int itemId = CharacterDefinitions.getSlotItem(level, req);
            if (itemId != 0 && CharacterDefinitions.getSlotAmount(level, req) - getConsumable(itemId) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like hasRequiredConsumables, except that a short slot is tolerated when
     * questManager.hasQuestWithFlag accepts its item; only a short item without such a quest
     * fails.
     */
    public static boolean hasUnlockedRequirements(int level) {
        QuestManager questManager = CatalogHolder.questManager;
        for (int req = 0; req < 3; req++) {
            int itemId = CharacterDefinitions.getSlotItem(level, req);
            if (itemId != 0 && CharacterDefinitions.getSlotAmount(level, req) - getConsumable(itemId) > 0) {
                if (!questManager.hasQuestWithFlag(itemId))
                    return false;
            }
        }
        return true;
    }

    /**
     * The slot pairs are rotated because consumeRewards unrotates each entry.
     */
    public static void consumeConsumablesFor(int character) {
        int[][] reqs = new int[3][2];
        for (int r = 0; r < reqs.length; r++) {
            reqs[r][0] = TimeUtil.rotateInt(CharacterDefinitions.getSlotItem(character, r));
            reqs[r][1] = TimeUtil.rotateInt(CharacterDefinitions.getSlotAmount(character, r));
        }
        consumeRewards(reqs);
    }

    public static int identity(int v) {
        return v;
    }

    /**
     * Uses up the items of the pedestrian's next level, read as level + 1, capped at what is held;
     * the id is looked up in the current city.
     */
    public static void applyConsumableRewards(int itemId) {
        Pedestrian pedestrian = CityManager.getCurrentCity().getPedestrian(itemId);
        int[][] rewards = pedestrian.getLevelRewards(TimeUtil.unrotateInt(pedestrian.level) + 1);
        consumeRewards(rewards);
    }

    /**
     * Sends only the type; the new amount is already stored when listeners run.
     */
    private static void notifyResourceChanged(int resourceId) {
        for (int i = 0; i < listeners.size(); i++) {
            ((GameEventListener) listeners.elementAt(i)).onResourceUpdated(resourceId);
        }
    }

    public static void setXp(int xpValue) {
        xp = TimeUtil.rotateInt(xpValue);
    }

    public static void setPendingMagicDeduction(int value) {
        pendingMagicDeduction = value;
    }

    public static void setPendingGemDeduction(int value) {
        pendingGemDeduction = value;
    }

    public static void setLastPurchaseCost(int cost) {
        lastPurchaseCost = cost;
    }

    /**
     * Example: 66 or more gives 0, 50 gives 1, 10 gives 2; NaN fails both tests and gives 2.
     */
    public static int percentToTier(float percent) {
        if (percent >= 66f) {
            return 0;
        } else if (percent >= 33f) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Afterwards getResourceAmount still answers, with 0, while other members that touch the
     * arrays need initializeLists again.
     */
    public static void release() {
        resources = null;
        consumables = null;
        bonusAmounts = null;
        listeners = null;
    }

    // ---- other names the callers use for the members above (one line each) ----
    public static int getAmount(int resource) { return getResourceAmount(resource); }
    public static int getCount(int resource) { return getResourceAmount(resource); }
    public static int getCurrency(int resource) { return getResourceAmount(resource); }
    public static int getBalance(int resource) { return getResourceAmount(resource); }
    public static int getResource(int resource) { return getResourceAmount(resource); }
    public static int getCounter(int resource) { return getResourceAmount(resource); }
    public static int getQuantity(int resource) { return getResourceAmount(resource); }
    public static int getOwned(int resource) { return getResourceAmount(resource); }
    public static int getStat(int resource) { return getResourceAmount(resource); }
    /**
     * All of these grant with notify on, so magic changes update the task tracker;
     * restoreSavedResources is the only path here that turns it off.
     */
    public static void addAmount(int resource, int amount) { addResource(resource, amount); }
    public static void add(int resource, int amount) { addResource(resource, amount); }
    public static void addCurrency(int resource, int amount) { addResource(resource, amount); }
    public static void updateAmount(int resource, int amount) { addResource(resource, amount); }
    public static void addCount(int resource, int amount) { addResource(resource, amount); }
    public static void addBalance(int resource, int amount) { addResource(resource, amount); }
    public static void adjust(int resource, int amount) { addResource(resource, amount); }
    /** Gems bought or exchanged. */
    public static void addCash(int amount) { addResource(2, amount); }
    public static void setCurrency(int resource, int value) { setResourceAmount(resource, value); }
    public static void setCount(int resource, int value) { setResourceAmount(resource, value); }
    public static void addItem(int item, int amount) { addConsumable(item, amount); }
    public static void adjustItem(int item, int amount) { addConsumable(item, amount); }
    /**
     * The amount is negated, so consumeItem(t, 3) removes 3, floored at 0.
     */
    public static void consumeItem(int item, int amount) { addConsumable(item, -amount); }
    public static int getItemCount(int item) { return getConsumable(item); }
    public static boolean hasItem(int item) { return hasConsumable(item); }
    /**
     * setPendingCoins writes the magic deduction field and setPendingGems the gem one.
     */
    public static void setPendingCoins(int value) { setPendingMagicDeduction(value); }
    public static void setPendingGems(int value) { setPendingGemDeduction(value); }
    /** Gem price of skipping the given remaining time (ms). */
    public static int timeToCost(int millis) { return interpolateTimeMillis(millis); }
    public static int costToSkip(int millis) { return interpolateTimeMillis(millis); }
    /** Pays gems; on a shortfall the shop opens and the callback runs after the purchase. */
    public static boolean trySpend(int cost, ActionCallback callback) { return payGems(cost, callback); }
    /**
     * Pays in magic, unlike trySpend and spend, which pay in gems.
     */
    public static boolean tryPurchase(int cost, ActionCallback callback) { return payMagic(cost, callback); }
    public static boolean spend(int cost, ActionCallback callback) { return payGems(cost, callback); }
    public static boolean trySpend(int cost) { return payGemsNoCallback(cost); }
    public static boolean spend(int cost) { return payGemsNoCallback(cost); }
    public static boolean spendMagic(int cost, ActionCallback callback) { return payMagic(cost, callback); }
    /** Pays a timer skip in gems (false, and the gem shop opens, when they are short). */
    public static boolean canAfford(int gems) { return payGemsNoCallback(gems); }
    /**
     * Only compares: unlike canAfford, it takes nothing and opens no shop.
     */
    public static boolean hasEnough(int gems) { return getResourceAmount(2) >= gems; }
    public static void setItemCount(int item, int value) { setConsumable(item, value); }
    /** Start of the game's economy (boot step). */
    public static void init() {
        // initializeLists already calls initialize, so the next line repeats the same zeroing.
        initializeLists();
        initialize();
    }

    /** Gems granted by the tutorial, kept in their own save record (TutoG). */
    private static int tutorialGems;
    /** When the economy record was last written. */
    public static long lastSaveTime;
    /**
     * A plain field, not rotated, and not touched by initialize.
     */
    public static int getTutorialGems() { return tutorialGems; }
    public static void setTutorialGems(int gems) { tutorialGems = gems; }
    public static int getItemState(int item) { return getBonusAmount(item); }
    public static void setItemState(int item, int value) { setBonusAmount(item, value); }
    public static void markSaved() { lastSaveTime = System.currentTimeMillis(); }
    /** New game: the economy starts from its defaults. */
    public static void resetEconomy() { initialize(); }

    /** Per consumable type, how many the player can still use (rotated; see computeAmounts); the callers add getBonusAmounts. */
    public static int[] getItemCounts() { return computeAmounts(); }
    /**
     * getOwnedCounts returns the shared computeAmounts buffer; getStarredCounts and
     * getPendingCounts return the bonus array itself, so writing through it changes the stored
     * bonuses.
     */
    public static int[] getOwnedCounts() { return computeAmounts(); }
    public static int[] getStarredCounts() { return getBonusAmounts(); }
    public static int[] getPendingCounts() { return getBonusAmounts(); }
    public static int[] rollGifts(int level) { return rollReward(level); }

    /** Held consumables whose kind (table 21 column 6) is the given one. */
    public static int countByKind(int kind) {
        // Sums the held counts over all 93 types, not the computeAmounts demand.
        int total = 0;
        for (int i = 0; i < consumables.length; i++) {
            if (getTableValue21(i) == kind) {
                total += getConsumable(i);
            }
        }
        return total;
    }

    public static int[] getStockCounts() { return getItemCounts(); }
    public static int[] getReservedCounts() { return getBonusAmounts(); }
    /** Quest step 59: gives n items of a consumable type (type 0 is the empty slot). */
    public static void addDecoration(int type, int n) { addConsumable(type, n); }

    /** Gems to skip a timer of the given ms (screens' names). */
    public static int timeToPrice(int millis) { return interpolateTimeMillis(millis); }
    public static int getSpeedUpCost(int millis) { return interpolateTimeMillis(millis); }
    public static int getSkipPrice(int millis) { return interpolateTimeMillis(millis); }

    // names the screens and the city use
    public static int convertAmount(int v) { return identity(v); }
    /**
     * identity returns its argument, so these names do no conversion.
     */
    public static int toDisplayValue(int v) { return identity(v); }
    public static int toDisplayAmount(int v) { return identity(v); }
    public static int getAdjustedCount(int v) { return identity(v); }
    /** Gem price of a remaining time in ms. */
    public static int formatAmount(int millis) { return interpolateTimeMillis(millis); }
    public static int computeProgress(int millis) { return interpolateTimeMillis(millis); }
    public static int convertRemainingTime(int millis) { return interpolateTimeMillis(millis); }
    /** Icon tier (0..2) of a percentage, added to the first tier frame 242. */
    public static int toFrame(float percent) { return percentToTier(percent); }
    /**
     * The int variants widen to float, so 33 gives tier 1 and 32 gives tier 2.
     */
    public static int getBonusLevel(float percent) { return percentToTier(percent); }
    public static int getFrameForValue(int percent) { return percentToTier(percent); }
    public static int getIconFrame(int percent) { return percentToTier(percent); }
    public static int getItemFrame(int percent) { return percentToTier(percent); }
    public static boolean isUnlocked(int type) { return hasConsumable(type); }
    /**
     * From here through setFilterSecondary the setters alternate, starting with the magic
     * deduction field and then the gem one; the clear names also store the given value rather than
     * zero.
     */
    public static void setSpentAmount(int v) { setPendingMagicDeduction(v); }
    public static void setEarnedAmount(int v) { setPendingGemDeduction(v); }
    public static void setPendingCost(int v) { setPendingMagicDeduction(v); }
    public static void setPendingPremiumCost(int v) { setPendingGemDeduction(v); }
    public static void setPendingItem(int v) { setPendingMagicDeduction(v); }
    public static void setPendingAmount(int v) { setPendingGemDeduction(v); }
    public static void setLock(int v) { setPendingMagicDeduction(v); }
    public static void setPending(int v) { setPendingGemDeduction(v); }
    public static void clearReserve(int v) { setPendingMagicDeduction(v); }
    public static void clearSpent(int v) { setPendingGemDeduction(v); }
    public static void setFilterA(int v) { setPendingMagicDeduction(v); }
    public static void setFilterB(int v) { setPendingGemDeduction(v); }
    public static void setFilterPrimary(int v) { setPendingMagicDeduction(v); }
    public static void setFilterSecondary(int v) { setPendingGemDeduction(v); }
    /** The balance found short when a payment failed. */
    public static void recordBalance(int balance) { setLastPurchaseCost(balance); }
    /**
     * Overwrites lastPurchaseCost, which payMagic and payGemsNoCallback reset to 0.
     */
    public static void setAmount(int balance) { setLastPurchaseCost(balance); }
    public static boolean purchase(int cost, ActionCallback callback) { return payMagic(cost, callback); }
    public static boolean purchasePremium(int cost, ActionCallback callback) { return payGems(cost, callback); }
    public static boolean tryConsume(int cost, ActionCallback callback) { return payGems(cost, callback); }
    public static void useItem(int character) { consumeConsumablesFor(character); }
    public static void register(GameEventListener listener) { addListener(listener); }
    public static void grant(int resource, int amount) { addResource(resource, amount); }
    public static int[] pickRewards(int level) { return rollReward(level); }
    /** A character's required items are all held: it can be unlocked without the bonus quest. */
    public static boolean hasFreeUnlock(int character) { return hasRequiredConsumables(character); }
    /**
     * Both consume the character's slot items at once, capped at the held counts, with no check
     * beforehand; hasFreeUnlock tells whether the stock suffices.
     */
    public static void useFreeUnlock(int character) { consumeConsumablesFor(character); }
    public static void unlockSlot(int character) { consumeConsumablesFor(character); }
    /** The items of the character's next level are used up (its level-up). */
    public static void lockSlot(int character) { applyConsumableRewards(character); }
    /** Resource amounts shown by the HUD bar (1 magic, 2 gems) and the leaderboard (3 park points). */
    public static int getSlotId(int resource) { return getResourceAmount(resource); }
    public static int getItemIdAt(int resource) { return getResourceAmount(resource); }
    public static int getNameId(int v) { return identity(v); }
    /** Gem price of one consumable: the skip price of the time its quests take on average to give one. */
    public static int getPrice(int type) { return interpolateTimeMillis((int) (CatalogHolder.questManager.averageRate(type) * 1000.0f)); }
    /** Bonus for a number of unique quests at a player stage (table 38). */
    public static int computeBonus(int stage, int count) { return findTableEntry(count, stage); }
    /** Magic and gems a visitor leaves (slots 0 and 1). */
    public static int[] getVisitorReward() { return getDefaultLimits(); }
    /**
     * set and setItem write bonusAmounts, not the consumable counts.
     */
    public static void set(int item, int value) { setBonusAmount(item, value); }
    public static void setItem(int item, int value) { setBonusAmount(item, value); }
    public static int getItemIconFrame(int value) { return getIconFrame(value); }
}
