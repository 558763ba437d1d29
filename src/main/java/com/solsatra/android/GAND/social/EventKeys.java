/*
 * Holds one bundle condition and checks it against the current game state. conditionType is the
 * String hashCode of the condition's JSON key, and isSatisfied compares it with the hash constants
 * below. args holds encoded strings from the JSON, which isSatisfied decodes with
 * TimeUtil.decodeString and trims before use. Building, decoration and character conditions fail
 * while the intro city is active. Resource conditions compare inventory amounts, and bundle
 * conditions look up other bundles through BundlesManager. A type that matches none of the
 * constants counts as satisfied.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.gllib.GLLib;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventKeys {
    public static final int CHAR_SPAWNED_HASH = "char_spawned".hashCode();
    /**
     * This alias has the same value as CHAR_SPAWNED_HASH, so either name selects the character
     * branch.
     */
    public static final int CHAR_UNLOCKED = CHAR_SPAWNED_HASH;
    private static final int GEMS_HASH = "gems".hashCode();
    private static final int MAGIC_HASH = "magic".hashCode();
    private static final int DAYS_UNACTIVE_HASH = "days_unactive".hashCode();
    private static final int BUNDLE_OVER_HASH = "bundle_over".hashCode();
    private static final int VERSION_HASH = "version".hashCode();
    private static final int COPPA_HASH = "coppa".hashCode();
    private static final int BUILDING_NOT_BOUGHT_HASH = "building_not_bought".hashCode();
    private static final int BUILDING_BOUGHT_HASH = "building_bought".hashCode();
    private static final int DECORATION_NOT_BOUGHT_HASH = "decoration_not_bought".hashCode();

    public int conditionType;
    public ArrayList<String> args;

    public EventKeys(int type) {
        this.conditionType = type;
        this.args = new ArrayList();
    }

    /**
     * This is the same as addArg. Arguments keep their insertion order, and isSatisfied reads them
     * by position.
     */
    public final void addKey(String key) { addArg(key); }

    public final void addArg(String arg) {
        this.args.add(arg);
    }

    public final boolean isSatisfied() {
        boolean isSatisfied = true;
        if (this.conditionType == BUILDING_NOT_BOUGHT_HASH) {
            // Each branch reads args.get(0), so a condition with no arguments throws
            // IndexOutOfBoundsException. A decoded id that is not a number throws
            // NumberFormatException from Integer.valueOf.
            String id = TimeUtil.decodeString(this.args.get(0)).trim();
            // Category 0 is checked for buildings and 1 for decorations, the same split
            // ItemHandler uses when it checks owned items.
            isSatisfied = (!CityManager.isIntroCityActive()) && (!CityManager.getCityOrPending().hasItem(0, Integer.valueOf(id)));
        } else if (this.conditionType == BUILDING_BOUGHT_HASH) {
            String id = TimeUtil.decodeString(this.args.get(0)).trim();

            isSatisfied = (!CityManager.isIntroCityActive()) && (CityManager.getCityOrPending().hasItem(0, Integer.valueOf(id)));
        } else if (this.conditionType == DECORATION_NOT_BOUGHT_HASH) {
            String id = TimeUtil.decodeString(this.args.get(0)).trim();
            isSatisfied = (!CityManager.isIntroCityActive()) && (!CityManager.getCityOrPending().hasItem(1, Integer.valueOf(id)));
        } else if (this.conditionType == CHAR_SPAWNED_HASH) {
            String id = TimeUtil.decodeString(this.args.get(0)).trim();

            isSatisfied = (!CityManager.isIntroCityActive()) && (CityManager.getCityOrPending().hasCharacter(Integer.valueOf(id)));
        } else if (this.conditionType == GEMS_HASH) {
            String value = TimeUtil.decodeString(this.args.get(0)).trim();
            // The condition holds while the player has less than the given amount: with value 50,
            // holding 30 gives true and holding 50 gives false. Index 2 is the resource
            // markPurchased credits for gems items.
            isSatisfied = Inventory.getResourceAmount(2) < Integer.valueOf(value).intValue();
        } else if (this.conditionType == MAGIC_HASH) {
            String value = TimeUtil.decodeString(this.args.get(0)).trim();

            isSatisfied = Inventory.getResourceAmount(1) < Integer.valueOf(value).intValue();
        } else if (this.conditionType == VERSION_HASH) {
            String value = TimeUtil.decodeString(this.args.get(0)).trim();
            // The value freemium makes the condition false. Any other value gives the result of
            // GameEvents.isSupported().
            if ("freemium".compareTo(value) == 0) {
                GameEvents.isSupported();
                isSatisfied = false;
            } else
                isSatisfied = GameEvents.isSupported();
        } else if (this.conditionType == COPPA_HASH) {
            UserAge.update();
            isSatisfied = (UserAge.isUnderage()) || (!UserAge.isUnderage());
        } else if (this.conditionType == DAYS_UNACTIVE_HASH) {
            // The JSON-object form in ItemHandler.parseConditions gives two arguments per entry:
            // the bundle name first, then the number of days.
            String bundleName = TimeUtil.decodeString(this.args.get(0)).trim();
            String days = TimeUtil.decodeString(this.args.get(1)).trim();
            if ("starterpack".compareTo(bundleName) == 0) {
                Log2.reservedLog("Bundle: DAYS_UNACTIVE - STARTERPACK NOT SUPPORTED");
                GLLib.assertFailed();
            } else if ("char_bundle".compareTo(bundleName) == 0) {
                Log2.reservedLog("Bundle: DAYS_UNACTIVE - CHARBUNDLE NOT SUPPORTED");
                GLLib.assertFailed();
            } else {
                // findBundle must find the bundle named in the condition, and that bundle's
                // isWithinDays decides the result.
                ItemHandler b = BundlesManager.findBundle(bundleName);
                return b.isWithinDays(Integer.valueOf(days));
            }
        } else if (this.conditionType == BUNDLE_OVER_HASH) {
            String str = TimeUtil.decodeString(this.args.get(0)).trim();

            // starterpack is answered by StarterPack.isActive3(). Any name other than char_bundle
            // is matched against every bundle by exact name. The result is whether the first match
            // has a recorded cooldown or timeout, or false if nothing matches.
            if ("starterpack".compareTo(str) == 0)
                return StarterPack.isActive3();
            if ("char_bundle".compareTo(str) == 0) {
                Log2.reservedLog("Bundle: BUNDLE_OVER - CHARBUNDLE NOT SUPPORTED");
                GLLib.assertFailed();
            } else {
                ArrayList<ItemHandler> bundles = BundlesManager.getBundles();
                Iterator it = bundles.iterator();
                while (it.hasNext()) {
                    ItemHandler other = (ItemHandler) it.next();
                    if (other.bundleName.compareTo(str) == 0)
                        return other.hasRecordedTime();
                }
                return false;
            }
        }
        return isSatisfied;
    }
}
