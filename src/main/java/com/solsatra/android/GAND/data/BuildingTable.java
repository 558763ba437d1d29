/*
 * Resolves attributes of five item categories (rows 0..4) from GameBalance. TABLE_IDS names the
 * balance table of each row, and each attribute array names, per row, the column to read.
 * lookupValue combines the two with an item index and returns 0, without reading, when the column
 * is negative, so an attribute a category lacks reads as zero. Every array has five entries, and a
 * lookup with a row outside 0..4 throws ArrayIndexOutOfBoundsException. A few helpers scan table
 * 22 or table 17 directly, the short methods at the end are aliases over the same lookups, and
 * setValue is the only method that writes.
 */
package com.solsatra.android.GAND.data;

import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;

public final class BuildingTable {
    /**
     * Row 2 maps to table 17, the table findIndexByPair scans and getAdjustedValue reads directly.
     */
    private static final int[] TABLE_IDS = {
        0, 1, 17, 19, 27
    };

    static {
        // one name per entry of TABLE_IDS
        String[] typeNames = {"Building", "Decoration", "Expansion", "Lair", "Obstacle"};
    }

    /**
     * Column of each row's name value; rows 2 and 4 have none, so their names are looked up from
     * 0.
     */
    private static final int[] typeIndex = {3, 2, -1, 1, -1};
    /**
     * Only row 1 has a flag column, so hasFlag is false for every other row.
     */
    private static final int[] flagTable = {-1, 13, -1, -1, -1};
    /**
     * Searched by findTypeIndex, whose result is the matching row.
     */
    private static final int[] typeCodes = {40, 41, 60, 44, 61};
    /**
     * Returned as stored by getLevelValue rather than used as a column, so row 4 yields -1.
     */
    private static final int[] levelTable = {3, 4, 9, 3, -1};
    /**
     * Every row has a column here, so getState always reads GameBalance.
     */
    private static final int[] stateTable = {1, 1, 0, 0, 0};
    /**
     * Only row 0 has this column, and getSlot reads row 0 whatever rowIndex it gets.
     */
    private static final int[] slotTable = {2, -1, -1, -1, -1};
    /**
     * Returned as stored by getSize; all five rows hold 5.
     */
    private static final int[] sizeTable = {5, 5, 5, 5, 5};
    /**
     * costTable and timeTable give a column for every row.
     */
    private static final int[] costTable = {5, 3, 2, 2, 1};
    private static final int[] timeTable = {6, 4, 3, 3, 2};
    /**
     * Also selects the column setValue writes; rows 2..4 have none, so setValue refuses them.
     */
    private static final int[] capacityTable = {8, 5, -1, -1, -1};
    /**
     * This array and the ones down to radiusTable give a column for row 0 only, so other rows read
     * 0.
     */
    private static final int[] rangeTable = {10, -1, -1, -1, -1};
    private static final int[] xTable = {11, -1, -1, -1, -1};
    private static final int[] yTable = {12, -1, -1, -1, -1};
    private static final int[] pointsTable = {13, -1, -1, -1, -1};
    private static final int[] healthTable = {16, -1, -1, -1, -1};
    private static final int[] armorTable = {17, -1, -1, -1, -1};
    private static final int[] damageTable = {19, -1, -1, -1, -1};
    private static final int[] speedTable = {20, -1, -1, -1, -1};
    private static final int[] rateTable = {15, -1, -1, -1, -1};
    private static final int[] radiusTable = {18, -1, -1, -1, -1};
    /**
     * Rows 0 and 3 only.
     */
    private static final int[] productionTable = {24, -1, -1, 4, -1};
    /**
     * For row 1 all three unit arrays point at column 7, so they return the same value for that
     * row.
     */
    private static final int[] unitTable = {21, 7, -1, -1, -1};
    private static final int[] unitCountTable = {22, 7, -1, -1, -1};
    private static final int[] unitLimitTable = {23, 7, -1, -1, -1};
    private static final int[] upgradeTable = {25, 8, -1, -1, -1};
    private static final int[] unlockTable = {26, 9, -1, -1, -1};
    /**
     * Every row except 3 has a reward column.
     */
    private static final int[] rewardTable = {27, 10, 4, -1, 3};
    private static final int[] bonusTable = {-1, 11, -1, -1, -1};
    private static final int[] extraTable = {4, 12, -1, -1, -1};
    /**
     * Row 0 only, as are miscTable and lastTable.
     */
    private static final int[] auxTable = {28, -1, -1, -1, -1};
    private static final int[] miscTable = {29, -1, -1, -1, -1};
    private static final int[] lastTable = {30, -1, -1, -1, -1};

    // A negative column in the table means the row has no such value.
    private static int lookupValue(int rowIndex, int[] table, int colIndex) {
        // getHealth(0, 5) reads table 0, column 16, item 5, while getHealth(2, 5) finds column -1
        // and returns 0 without touching GameBalance.
        int col = table[rowIndex];
        if (col < 0) return 0;
        return GameBalance.getValue(TABLE_IDS[rowIndex], col, colIndex);
    }

    public static int getXValue(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, xTable, colIndex);
    }

    public static int getYValue(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, yTable, colIndex);
    }

    public static int getHealth(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, healthTable, colIndex);
    }

    public static int getArmor(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, armorTable, colIndex);
    }

    public static int getPoints(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, pointsTable, colIndex);
    }

    public static int getDamage(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, damageTable, colIndex);
    }

    public static int getSpeed(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, speedTable, colIndex);
    }

    public static int getRate(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, rateTable, colIndex);
    }

    public static int getRadius(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, radiusTable, colIndex);
    }

    public static int getUnitCount(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, unitCountTable, colIndex);
    }

    public static int getUnitLimit(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, unitLimitTable, colIndex);
    }

    public static int getUnitType(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, unitTable, colIndex);
    }

    public static int getProduction(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, productionTable, colIndex);
    }

    public static int getUpgrade(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, upgradeTable, colIndex);
    }

    public static int getUnlock(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, unlockTable, colIndex);
    }

    public static int getReward(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, rewardTable, colIndex);
    }

    public static int getBonus(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, bonusTable, colIndex);
    }

    public static int getExtra(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, extraTable, colIndex);
    }

    public static boolean hasFlag(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, flagTable, colIndex) != 0;
    }

    public static int getMisc(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, miscTable, colIndex);
    }

    public static int getLast(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, lastTable, colIndex);
    }

    public static int findLevelByPoints(int points, int colIndex) {
        // Walks table 22 column by column at item points and returns the 1-based column where the
        // running sum first exceeds colIndex, or 0 if it never does.
        int result = 0;
        int count = GameBalance.getColumnCount(22);
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += GameBalance.getValue(22, i, points);
            // The sum must be strictly greater: with values 100, 200 and 300, colIndex 250 stops
            // at sum 300 and gives 2, while colIndex 300 gives 3.
            if (sum > colIndex) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    public static int findIndexByPair(int keyA, int keyB) {
        // Scans every item of table 17 and returns the first whose columns 0 and 1 equal keyA and
        // keyB, or -1 if none does.
        int tableId = TABLE_IDS[2];
        int rowCount = GameBalance.getRowCount(tableId);
        for (int i = 0; i < rowCount; i++) {
            int a = GameBalance.getValue(tableId, 0, i);
            int b = GameBalance.getValue(tableId, 1, i);
            if (a == keyA && b == keyB) {
                return i;
            }
        }
        return -1;
    }

    public static String getTypeName(int rowIndex, int colIndex) {
        // Two steps: getTypeNameIndex turns the row's name value into a text id, and StringTable
        // turns that id into the string.
        return StringTable.getText(getTypeNameIndex(rowIndex, colIndex));
    }

    public static int getTypeNameIndex(int rowIndex, int colIndex) {
        // For rows 2 and 4 lookupValue returns 0, so getTextId receives 0.
        return StringTable.getTextId(lookupValue(rowIndex, typeIndex, colIndex), 1);
    }

    public static int getState(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, stateTable, colIndex);
    }

    public static int getCategoryIndex(int rowIndex, int colIndex) {
        int result;
        switch (rowIndex) {
            case 0:
                // Rows 0 and 1 read the sprite id from column 1 of their own table and fetch it
                // from bank 3 or 4, the values levelTable holds for those rows; any other row
                // gives -1 without a lookup.
                result = SpriteBank.getEntry(GameBalance.getValue(0, 1, colIndex), 3).getAnimFrameId(colIndex, 0);
                break;
            case 1:
                result = SpriteBank.getEntry(GameBalance.getValue(1, 1, colIndex), 4).getAnimFrameId(colIndex, 0);
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    public static int getAdjustedValue(int rowIndex, int colIndex) {
        // Rows 0 and 1 return the item index unchanged, row 2 replaces it with column 1 of table
        // 17 for that item, and any other row returns 0.
        switch (rowIndex) {
            case 0:
            case 1:
                break;
            case 2:
                colIndex = GameBalance.getValue(17, 1, colIndex);
                break;
            default:
                colIndex = 0;
                break;
        }
        return colIndex;
    }

    public static int getSlot(int rowIndex, int colIndex) {
        // getSlot(4, 7) still reads table 0, column 2, item 7.
        return lookupValue(0, slotTable, colIndex);
    }

    public static int getCost(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, costTable, colIndex);
    }

    public static int getTime(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, timeTable, colIndex);
    }

    public static int getCapacity(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, capacityTable, colIndex);
    }

    public static int getRange(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, rangeTable, colIndex);
    }

    public static int getAux(int rowIndex, int colIndex) {
        return lookupValue(rowIndex, auxTable, colIndex);
    }

    public static int getLevelCount(int index) {
        // Number of items in the row's table, the same count findIndexByPair walks for row 2.
        return GameBalance.getRowCount(TABLE_IDS[index]);
    }

    public static int findTypeIndex(int value) {
        // Linear search: 44 returns 3, and a code that is not listed returns -1.
        for (int i = 0; i < typeCodes.length; i++) {
            if (value == typeCodes[i]) return i;
        }
        return -1;
    }

    public static int getLevelValue(int index) {
        return levelTable[index];
    }

    public static int getSize(int index) {
        return sizeTable[index];
    }

    public static int findLevelForValue(int value) {
        // Returns the first column of table 22 that holds a positive value for item value, as a
        // 1-based number, or 0 when none does.
        int result = 0;
        int count = GameBalance.getColumnCount(22);
        for (int i = 0; i < count; i++) {
            if (GameBalance.getValue(22, i, value) > 0) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    public static int getLevelBase(int level) {
        // Column 1 of table 0, the sprite-id column getCategoryIndex uses for row 0.
        return GameBalance.getValue(0, 1, level);
    }

    public static int identity(int a) {
        return a;
    }

    public static int getLevelAlt(int level) {
        // Column 1 of table 1, which getCategoryIndex uses for row 1.
        return GameBalance.getValue(1, 1, level);
    }

    public static int identityAlt(int a) {
        return a;
    }

    public static int setValue(int rowIndex, int colIndex, int value) {
        // Returns -1 without writing when the row has no capacity column, and 0 after writing;
        // setValue(0, 3, 50) writes 50 to table 0, column 8, item 3.
        if (capacityTable[rowIndex] < 0) return -1;
        GameBalance.setValue(TABLE_IDS[rowIndex], capacityTable[rowIndex], colIndex, value);
        return 0;
    }

    public static int sumValues(int tableIdx, int startCol, int endCol) {
        // Only tableIdx 1 sums; any other value returns 1.
        switch (tableIdx) {
            case 1:
                int count = GameBalance.getColumnCount(22);
                // endCol is capped at table 22's column count so the loop stays in range; columns
                // 0..endCol-1 are summed at item startCol, and a negative endCol skips the loop
                // and yields 0.
                if (endCol > count) endCol = count;
                int result = 0;
                for (int i = 0; i < endCol; i++) {
                    result += GameBalance.getValue(22, i, startCol);
                }
                return result;
            default:
                return 1;
        }
    }

    // ---- names the city and the shop use (row = category 0..4, then the item) ----
    public static int getBuildTime(int row, int item) { return getRange(row, item); }
    /**
     * Each alias below forwards to one lookup above; getProductionTime, for instance, reads column
     * 11 and so returns 0 for any row but 0.
     */
    public static int getProductionTime(int row, int item) { return getXValue(row, item); }
    public static int getMagicLevel1(int row, int item) { return getYValue(row, item); }
    public static int getMagicLevel2(int row, int item) { return getHealth(row, item); }
    public static int getMagicLevel3(int row, int item) { return getDamage(row, item); }
    public static int getXpLevel1(int row, int item) { return getPoints(row, item); }
    public static int getXpLevel2(int row, int item) { return getArmor(row, item); }
    public static int getXpLevel3(int row, int item) { return getSpeed(row, item); }
    public static int getUpgradeCost1(int row, int item) { return getRate(row, item); }
    public static int getUpgradeCost2(int row, int item) { return getRadius(row, item); }
    public static int getBonusLevel1(int row, int item) { return getUnitType(row, item); }
    public static int getBonusLevel2(int row, int item) { return getUnitCount(row, item); }
    public static int getBonusLevel3(int row, int item) { return getUnitLimit(row, item); }
    /**
     * Reads column 28, which only row 0 defines.
     */
    public static int getUpgradeTime(int row, int item) { return getAux(row, item); }
    /** Footprint in tiles (the two size columns of each table). */
    public static int getWidth(int row, int item) { return getCost(row, item); }
    /**
     * Column from timeTable, defined for every row.
     */
    public static int getHeight(int row, int item) { return getTime(row, item); }
    public static String getName(int row, int item) { return getTypeName(row, item); }
    /** Sprite of the item inside its bank (getPackId). */
    public static int getSpriteId(int row, int item) { return getState(row, item); }
    /** Sprite bank of a category: 3 buildings and lairs, 4 decorations, 9 expansions. */
    public static int getPackId(int row) { return getLevelValue(row); }
    /**
     * Gives -1 for rows 2 to 4.
     */
    public static int getBaseFrame(int row, int item) { return getCategoryIndex(row, item); }
    /**
     * Reads column 13 of table 1 for row 1; any other row gives false.
     */
    public static boolean isStatic(int row, int item) { return hasFlag(row, item); }
    /**
     * Same lookup as getWidth, so price and width come from one column.
     */
    public static int getBasePrice(int row, int item) { return getCost(row, item); }
    /** Player level that unlocks an attraction (table 0 column 2). */
    public static int getUnlockLevel(int item) { return getSlot(0, item); }
    /** Category of a map record element code (40 building, 41 decoration, 60 expansion, 44 lair, 61 obstacle). */
    public static int getCategory(int elementCode) { return findTypeIndex(elementCode); }
    /** Column of a map record that holds the sprite id. */
    public static int getSpriteColumn(int row) { return getSize(row); }

    /**
     * Returns the text id only, without resolving the string as getName does.
     */
    public static int getNameIndex(int row, int item) { return getTypeNameIndex(row, item); }
}
