/*
 * Models one bundle offer: the conditions and items parsed from JSON, the counters that limit how
 * often it appears, and a state time kept through TimeUtil.rotateLong. parseConditions and
 * parseItems fill the two lists. canTrigger checks the state time, each condition, the repeat
 * count and whether an offered building is already owned. trigger starts the offer and opens
 * BundlePopup, and markPurchased or markRejected record the player's answer. Only a state time
 * below -1, such as the -2, -3 and -4 written by markRejected, reset and markPurchased, lets
 * canTrigger past its time check.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.screens.PurchaseFlow;
import com.solsatra.android.GAND.screens.BundlePopup;
import com.solsatra.net.OnlineUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bundle offer: every condition must hold before it is shown, and the items are granted when it
 * is bought. A value of -1 in cooldown or timeout means nothing is recorded yet.
 */
public final class ItemHandler {
    public ArrayList<EventKeys> conditions = new ArrayList();
    public ArrayList<TextIds> items = new ArrayList();
    public long cooldown = -1, timeout = -1;
    public String bundleName;
    public long duration;
    /**
     * -1 means unlimited. A positive value counts how many more times trigger may run, and 0 makes
     * both canTrigger and trigger refuse.
     */
    public int repeatTimes;
    public boolean lastCall;
    /**
     * This is always written through setStateTime, so it holds the rotated form. Read it only
     * through unrotateLong, as isValidTime and isCooldownOver do.
     */
    public long stateTime;

    private void addCondition(com.solsatra.android.GAND.social.EventKeys condition) {
        this.conditions.add(condition);
    }

    private void addItem(com.solsatra.android.GAND.social.TextIds item) {
        this.items.add(item);
    }

    public final boolean hasItemOfType(int itemType) {
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            com.solsatra.android.GAND.social.TextIds str = (com.solsatra.android.GAND.social.TextIds) localIterator.next();
            if (str.type == itemType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when every item's type is one of itemTypes, and also for an empty item list
     * because the loop never runs. For example, gems and magic items checked against GEMS_HASH and
     * MAGIC_HASH give true, but adding a building item gives false.
     */
    private boolean allItemsMatch(int... itemTypes) {
        Iterator localIterator1 = this.items.iterator();
        while (localIterator1.hasNext()) {
            TextIds str2 = (TextIds) localIterator1.next();

            int j = 0;
            for (int itemType : itemTypes) {
                if (str2.type == itemType) {
                    j = 1;
                }
            }
            if (j == 0) {
                return false;
            }
        }
        return true;
    }

    private ArrayList<TextIds> itemsOfType(int itemType) {
        ArrayList<TextIds> returnItems = new ArrayList();
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            com.solsatra.android.GAND.social.TextIds str = (TextIds) localIterator.next();
            if (str.type == itemType) {
                returnItems.add(str);
            }
        }

        return returnItems;
    }

    /**
     * Each key's hashCode becomes the condition type. Every string goes through TimeUtil.xorString
     * before it is stored, and EventKeys later reads it back with TimeUtil.decodeString.
     */
    public void parseConditions(JSONObject json)
            throws JSONException {
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object cond = json.get(key);
            if (cond != null) {
                EventKeys condition;
                // An array gives one condition that holds every element as an argument, in array
                // order.
                if ((cond instanceof JSONArray)) {
                    condition = new EventKeys(key.hashCode());
                    JSONArray conditionsArr = (JSONArray) cond;
                    for (int i = 0; i < conditionsArr.length(); i++) {
                        String conditionElement = conditionsArr.getString(i).trim();
                        conditionElement = TimeUtil.xorString(conditionElement);
                        condition.addArg(conditionElement);
                    }
                    addCondition(condition);
                } else
                if ((cond instanceof JSONObject)) {
                    // An object gives one condition per entry, each with two arguments: the
                    // entry's key, then its value.
                    JSONObject conditionsObj = (JSONObject) cond;
                    Iterator it2 = conditionsObj.keys();
                    while (it2.hasNext()) {
                        String key2 = (String) it2.next();
                        String value = TimeUtil.xorString(key2);

                        condition = new EventKeys(key.hashCode());
                        condition.addArg(value);

                        String value2 = conditionsObj.getString(key2).trim();
                        value2 = TimeUtil.xorString(value2);
                        condition.addArg(value2);
                        addCondition(condition);
                    }
                } else {
                    // Any other value gives one condition with a single argument.
                    condition = new EventKeys(key.hashCode());

                    String conditionString = json.getString(key).trim();
                    conditionString = TimeUtil.xorString(conditionString);
                    condition.addArg(conditionString);
                    addCondition(condition);
                }
            }
        }
    }

    /**
     * Items follow the same rules. The key's hashCode becomes the item type, an array gives one
     * item per element and any other value gives one item, each stored through TimeUtil.xorString.
     * Keys gems, magic, building and decoration produce exactly the TextIds hash constants.
     */
    public void parseItems(JSONObject json)
            throws JSONException {
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object item = json.get(key);
            if (item != null) {
                if ((item instanceof JSONArray)) {
                    JSONArray itemsArr = (JSONArray) item;
                    for (int i = 0; i < itemsArr.length(); i++) {
                        String itemElement = itemsArr.getString(i).trim();
                        itemElement = TimeUtil.xorString(itemElement);
                        addItem(new TextIds(key.hashCode(), itemElement));
                    }
                } else {
                    String itemElement = json.getString(key).trim();
                    itemElement = TimeUtil.xorString(itemElement);
                    addItem(new TextIds(key.hashCode(), itemElement));
                }
            }
        }
    }

    public final boolean canTrigger() {
        boolean isSatisfied;
        // isValidTime is true for any unrotated state time of -1 or above, so only a state below
        // -1 gets past this line. Outside Android the bundle never triggers.
        if ((isValidTime() || !OnlineUtils.isAndroid())) {
            return false;
        }
        isSatisfied = true;

        // The loop stops at the first failed condition, so later conditions are not evaluated.
        for (int idx = 0; (idx < this.conditions.size()) && (isSatisfied); idx++) {
            isSatisfied &= ((EventKeys) this.conditions.get(idx)).isSatisfied();
            if (!isSatisfied)
                Log2.reservedLog("Cannot satisfy this condition: " + this.conditions.get(idx).conditionType);
        }
        Log2.reservedLog("Repeat times: " + this.repeatTimes);
        // For example, repeatTimes 0 fails here, while 2 or -1 pass.
        isSatisfied &= ((this.repeatTimes > 0) || (this.repeatTimes == -1));

        // A bundle offering a building or decoration is refused once timeout is set, which
        // markPurchased does. Gem and magic bundles skip this check.
        if ((hasItemOfType(TextIds.BUILDING_HASH)) || (hasItemOfType(TextIds.DECORATION_HASH))) {
            isSatisfied &= (this.timeout == -1);
        }

        // A building or decoration the city already owns blocks the bundle
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            TextIds possibleBundle = (TextIds) iterator.next();
            if ((possibleBundle.type == TextIds.BUILDING_HASH) ||
                    (possibleBundle.type == TextIds.DECORATION_HASH)) {
                int category = possibleBundle.type == TextIds.BUILDING_HASH ? 0 : 1;
                int id = Integer.valueOf(TimeUtil.decodeString(possibleBundle.value)).intValue();
                // Ownership is checked on CityManager.getCurrentCity(), while EventKeys conditions
                // use getCityOrPending(). A match also closes an open BundlePopup before returning
                // false.
                if (CityManager.getCurrentCity().hasItem(category, Integer.valueOf(id))) {
                    if (BundlePopup.getInstance().active)
                        BundlePopup.getInstance().close();
                    return false;
                }
            }
        }

        return isSatisfied;
    }

    /**
     * Does nothing once repeatTimes reaches 0. duration is kept rotated and is unrotated here
     * before it becomes the state time. A state time of 0 or above then makes canTrigger refuse
     * until reset or a mark call.
     */
    public final void trigger() {
        if ((this.repeatTimes == -1) || (this.repeatTimes > 0)) {
            Log2.reservedLog("Bundle " + this.bundleName + " triggered with time: " + TimeUtil.unrotateLong(this.duration));

            setStateTime(TimeUtil.unrotateLong(this.duration));

            // -1 stands for unlimited and is never decremented. reset gives one use back, so 2
            // becomes 1 here and returns to 2 after a reset.
            if (this.repeatTimes != -1) {
                this.repeatTimes -= 1;
            }

            BundlePopup.getInstance().openBundle(this);
        }
    }

    public final boolean isValidTime() {
        long unrotatedLongTime = TimeUtil.unrotateLong(this.stateTime);
        // Together the two tests accept any value of -1 or more. For example, 0 or a positive
        // duration gives true, and -2, -3 or -4 give false.
        return (unrotatedLongTime == -1) || (unrotatedLongTime >= 0);
    }

    public final boolean hasRecordedTime() {
        // This becomes true once markPurchased or markRejected has run, because they set timeout
        // or cooldown to 0.
        return (this.cooldown != -1) || (this.timeout != -1);
    }

    public final void reset() {
        Log2.reservedLog("Bundle reset: " + this.bundleName);

        // -3 is below -1, so canTrigger can pass its time check again.
        setStateTime(-3);
        if (this.repeatTimes != -1)
            this.repeatTimes += 1;
    }

    public final void markPurchased() {
        // Items are handled in list order. Gems and magic add their amount to resources 2 and 1.
        // Buildings and decorations are created in category 0 or 1, stored through ShopManager,
        // and their coin amount is taken from resource 3. A value that does not decode to a number
        // throws NumberFormatException after earlier items are already credited.
        for (TextIds possibleBundle : items) {
            if (possibleBundle.type == TextIds.GEMS_HASH) {
                Analytics.logEvent(46);
                Inventory.addResource(2, Integer.valueOf(TimeUtil.decodeString(possibleBundle.value)));
            } else if (possibleBundle.type == TextIds.MAGIC_HASH) {
                Analytics.logEvent(46);
                Inventory.addResource(1, Integer.valueOf(TimeUtil.decodeString(possibleBundle.value)));
            } else if (possibleBundle.type == TextIds.BUILDING_HASH) {
                CityManager.getCurrentCity();
                Log2.trace();
                Analytics.logEvent(90);

                CityBuilding b = CityBuilding.create(0, Integer.valueOf(TimeUtil.decodeString(possibleBundle.value)).intValue(), CityManager.getCurrentCity(), 0);

                ShopManager.storeBuilding(b);

                Inventory.addResource(3, -b.getCoinAmount());
            } else if (possibleBundle.type == TextIds.DECORATION_HASH) {
                CityBuilding b = CityBuilding.create(1, Integer.valueOf(TimeUtil.decodeString(possibleBundle.value)).intValue(), CityManager.getCurrentCity(), 0);

                ShopManager.storeBuilding(b);
                Inventory.addResource(3, -b.getCoinAmount());
            }
        }

        Log2.reservedLog("Bundle purchased: " + this.bundleName);
        // While timeout stays 0, hasRecordedTime is true and building or decoration bundles fail
        // canTrigger. State -4 on its own would pass the time check.
        this.timeout = 0L;
        setStateTime(-4L);

        ArrayList<TextIds> gems = itemsOfType(TextIds.GEMS_HASH);
        // Only the first gems item and the first magic item are passed on, and a bundle with none
        // passes 0. For example, items gems 100 and gems 50 give gemCount 100.
        int gemCount = gems.size() > 0 ? Integer.valueOf(TimeUtil.decodeString(((TextIds) gems.get(0)).value)).intValue() : 0;

        ArrayList<TextIds> magic = itemsOfType(TextIds.MAGIC_HASH);
        int magicCount = magic.size() > 0 ? Integer.valueOf(TimeUtil.decodeString(((TextIds) magic.get(0)).value)).intValue() : 0;

        PurchaseFlow.refreshState(gemCount, magicCount, false);

        Bonuses.stepMultiplier();
    }

    public final void markRejected() {
        Log2.reservedLog("Bundle rejected: " + this.bundleName);
        // cooldown 0 makes hasRecordedTime true. State -2 is below -1, so canTrigger can pass its
        // time check again.
        this.cooldown = 0L;
        setStateTime(-2L);
    }

    public final boolean isWithinDays(int days) {
        // With nothing recorded, any day count passes. Otherwise timeout is used if set, else
        // cooldown, against days times 86400000. For example, 2 days needs at least 172800000.
        // Right after a mark call the value is 0, so any positive days gives false.
        if ((this.cooldown == -1) && (this.timeout == -1)) {
            return true;
        }

        if (this.timeout != -1) {
            return this.timeout >= days * 86400000L;
        }
        return this.cooldown >= days * 86400000L;
    }

    public final boolean isCooldownOver() {
        // Only an unrotated value of exactly -1 counts. The -2, -3 and -4 written by the mark and
        // reset methods do not.
        return TimeUtil.unrotateLong(this.stateTime) == -1L;
    }

    public final void setStateTime(long time) {
        // Every write goes through rotateLong. Assigning stateTime directly would break the
        // unrotateLong reads in isValidTime and isCooldownOver.
        this.stateTime = TimeUtil.rotateLong(time);
    }

    public final String getName() {
        // A building item takes priority over gems and magic. A bundle of only gems and magic gets
        // the second string, and any other mix, such as decorations alone, returns the literal
        // ERROR BUNDLE.
        if (hasItemOfType(TextIds.BUILDING_HASH)) {
            return StringTable.getString(33058);
        }
        if (allItemsMatch(TextIds.GEMS_HASH, TextIds.MAGIC_HASH)) {
            return StringTable.getString(33059);
        }
        return "ERROR BUNDLE";
    }

    // Names BundlesManager, PurchaseFlow and PackPurchaseScreen use for the same members.
    public final void setRemainingTime(long time) { setStateTime(time); }

    /**
     * isActive and isReady map to different checks: isValidTime accepts any state of -1 or more,
     * while isCooldownOver accepts only exactly -1.
     */
    public final boolean isActive() { return isValidTime(); }

    public final boolean canActivate() { return canTrigger(); }

    public final void activate() { trigger(); }

    public final boolean isReady() { return isCooldownOver(); }

    public final void parseRewards(JSONObject json) throws JSONException { parseItems(json); }

    public final void handle() { markPurchased(); }

    public final boolean supports(int itemType) { return hasItemOfType(itemType); }
}
