/*
 * Represents one bundle item. type is the String hashCode of its JSON key, and value is an encoded
 * string that each getter decodes with TimeUtil.decodeString and parses as an int. Gems and magic
 * items carry an amount. Building and decoration items carry an id that is looked up in
 * BuildingTable as category 0 or 1. A type matching none of the four hashes gets null or
 * Integer.MIN_VALUE from the getters.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.TimeUtil;

public final class TextIds {
    public static final int GEMS_HASH = "gems".hashCode();
    public static final int MAGIC_HASH = "magic".hashCode();
    public static final int BUILDING_HASH = "building".hashCode();
    public static final int DECORATION_HASH = "decoration".hashCode();
    // Names BundlesManager and PackPurchaseScreen use for these types.
    public static final int REWARD_TYPE_FIRST = GEMS_HASH, REWARD_TYPE_SECOND = MAGIC_HASH;
    /**
     * Each alias shares its value with one of the four hashes, so a comparison gives the same
     * result under either name.
     */
    public static final int KIND_CASH = GEMS_HASH, KIND_COIN = MAGIC_HASH, KIND_PALETTE_0 = BUILDING_HASH, KIND_PALETTE_1 = DECORATION_HASH;

    public int type;
    public String value;

    public TextIds(int type, String value) {
        this.type = type;
        this.value = value;
    }

    /** The amount or id this item holds (value is stored encoded). */
    public final int getValue() {
        // A value that does not decode to a number throws NumberFormatException, and every getter
        // below parses the same way.
        return Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
    }

    public final String getName() {
        if (this.type == GEMS_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return StringTable.formatAmount(id);
        }
        if (this.type == MAGIC_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return StringTable.formatAmount(id);
        }
        if (this.type == BUILDING_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return BuildingTable.getTypeName(0, id);
        }
        if (this.type == DECORATION_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return BuildingTable.getTypeName(1, id);
        }
        return null;
    }

    public final int getIconId() {
        // Gems and magic return fixed icon ids. Buildings and decorations ask BuildingTable for
        // the category index of their id.
        if (this.type == GEMS_HASH)
            return 906;
        if (this.type == MAGIC_HASH)
            return 901;
        if (this.type == BUILDING_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return BuildingTable.getCategoryIndex(0, id);
        }
        if (this.type == DECORATION_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return BuildingTable.getCategoryIndex(1, id);
        }
        return -2147483648;
    }

    public final int getCategory() {
        // Gems and magic always report 1. Buildings and decorations report BuildingTable.getState
        // for their id.
        if ((this.type == GEMS_HASH) || (this.type == MAGIC_HASH))
            return 1;
        if (this.type == BUILDING_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return BuildingTable.getState(0, id);
        }
        if (this.type == DECORATION_HASH) {
            int id = Integer.valueOf(TimeUtil.decodeString(this.value)).intValue();
            return BuildingTable.getState(1, id);
        }
        return -2147483648;
    }
}
