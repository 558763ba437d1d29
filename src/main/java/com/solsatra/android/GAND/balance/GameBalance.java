/*
 * Keeps the game's numeric balance tables in memory and lets online config override them. loadAll
 * parses 63 tables from pack "/23" into per-column byte, short or int arrays chosen by each
 * column's type code, then passes every table through TimeUtil's encoders; getValue and setValue
 * decode and encode on each access, so stored values are kept in encoded form.
 * updateFromOnlineData, run after loadAll, writes JSON groups into the cells listed in the
 * BalanceColumn arrays and rebuilds the skip-cost and resource-exchange tables. getLevelValue and
 * getLevelRow read the table picked by setCurrentLevel.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.impression.CachedConfigLoader;
import com.solsatra.gllib.stream.PackManager;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameBalance
{
    /**
     * A table's columns are split across the three stores by index: column j lives in at most one
     * of them at the same index j, and the other stores leave slot j null.
     */
    private static byte[][][] byteTables;
    private static short[][][] shortTables;
    private static int[][][] intTables;
    /**
     * -1 until setCurrentLevel runs; the level helpers index the table arrays with it, so calling
     * them earlier throws ArrayIndexOutOfBoundsException.
     */
    private static int currentLevel;
    private static final BalanceColumn[] attractionColumns;
    private static final BalanceColumn[] decorationColumns;
    private static final BalanceColumn[] characterColumns;
    private static final BalanceColumn[] expansionColumns;
    private static final BalanceColumn[] economyColumns;
    private static final BalanceColumn[] milestoneColumns;
    
    static {
        GameBalance.byteTables = new byte[63][][];
        GameBalance.shortTables = new short[63][][];
        GameBalance.intTables = new int[63][][];
        GameBalance.currentLevel = -1;
        // Entry order does not matter, since loadGroup writes each key on its own; unlocklvl goes
        // to table 6, with its row found by matching the attraction id in column 0.
        attractionColumns = new BalanceColumn[] { new BalanceColumn("producedmagic", 0, 12), new BalanceColumn("parkpointslvl3", 0, 23), new BalanceColumn("parkpoints", 0, 21), new BalanceColumn("level2price", 0, 15), new BalanceColumn("buildtime", 0, 10), new BalanceColumn("parkpointslvl2", 0, 22), new BalanceColumn("playerlvltounlocklvl3", 0, 30), new BalanceColumn("playerlvltounlocklvl2", 0, 29), new BalanceColumn("level3price", 0, 18), new BalanceColumn("producedxplvl2", 0, 17), new BalanceColumn("producedxplvl3", 0, 20), new BalanceColumn("repairtime", 0, 28), new BalanceColumn("unlocklvl", 6, 2, 0), new BalanceColumn("productiontime", 0, 11), new BalanceColumn("producedxp", 0, 13), new BalanceColumn("producedmagiclvl2", 0, 16), new BalanceColumn("producedmagiclvl3", 0, 19) };
        decorationColumns = new BalanceColumn[] { new BalanceColumn("parkpoints", 1, 7) };
        // The three unlock point keys look up the id in column 0 of tables 7, 58 and 59, while
        // summontime uses the id directly as the row of table 4.
        characterColumns = new BalanceColumn[] { new BalanceColumn("summontime", 4, 7), new BalanceColumn("unlockpoints", 7, 4, 0), new BalanceColumn("unlockpointslvl2", 58, 1, 0), new BalanceColumn("unlockpointslvl3", 59, 1, 0) };
        expansionColumns = new BalanceColumn[] { new BalanceColumn("price", 56, 1, 0) };
        economyColumns = new BalanceColumn[] { new BalanceColumn("value", 3, 1) };
        // Every milestone key writes to table 62 with the JSON id as the row.
        milestoneColumns = new BalanceColumn[] { new BalanceColumn("daily_joy_penalty", 62, 22), new BalanceColumn("daily_joy_reward", 62, 21), new BalanceColumn("iap_joy_reward", 62, 19), new BalanceColumn("wish_joy_char_quest", 62, 3), new BalanceColumn("wish_joy_collect_attr", 62, 6), new BalanceColumn("wish_joy_build_deco", 62, 9), new BalanceColumn("reward_gems_day", 62, 11), new BalanceColumn("wish_spawn_time", 62, 24), new BalanceColumn("wish_spawn_max", 62, 25), new BalanceColumn("joy_to_next_milestone", 62, 1), new BalanceColumn("wish_timesec_char_quest", 62, 4), new BalanceColumn("wish_timesec_build_deco", 62, 10), new BalanceColumn("reward_perc_building_magic", 62, 12), new BalanceColumn("reward_perc_building_xp", 62, 13), new BalanceColumn("reward_perc_quest_magic", 62, 14), new BalanceColumn("reward_perc_quest_xp", 62, 15), new BalanceColumn("reward_perc_consumable_drop", 62, 16), new BalanceColumn("reward_perc_time_reduction", 62, 17) };
    }
    
    /**
     * Checks the byte, short and int stores in that order and decodes from the first that holds
     * the column; a column missing from all three reads as 1, while a row beyond the column's
     * length throws ArrayIndexOutOfBoundsException.
     */
    public static int getValue(final int table, final int column, final int row) {
        if (GameBalance.byteTables[table] != null && GameBalance.byteTables[table][column] != null) {
            return (int)TimeUtil.decodeByte(GameBalance.byteTables[table][column][row]);
        }
        if (GameBalance.shortTables[table] != null && GameBalance.shortTables[table][column] != null) {
            return (int)TimeUtil.decodeShort(GameBalance.shortTables[table][column][row]);
        }
        if (GameBalance.intTables[table] != null && GameBalance.intTables[table][column] != null) {
            return TimeUtil.decodeInt(GameBalance.intTables[table][column][row]);
        }
        return 1;
    }
    
    /**
     * Linear scan that returns the first matching row, or -1; for example a column holding 5, 7, 7
     * searched for 7 gives 1.
     */
    public static int findRow(final int table, final int column, final int value) {
        Log2.logDebug();
        final int rowCount = getRowCount(table);
        for (int i = 0; i < rowCount; ++i) {
            if (getValue(table, column, i) == value) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * type 0 writes column 9 of table 0 and any other type column 6 of table 1, in the row whose
     * column 0 equals key.
     */
    public static void setValueByKey(final int type, final int key, final int value) {
        int table;
        if (type == 0) {
            table = 0;
        }
        else {
            table = 1;
        }
        int column;
        if (type == 0) {
            column = 9;
        }
        else {
            column = 6;
        }
        // Falls back to row 0 when no row has the key.
        int row = 0;
        while (true) {
            if (row >= getRowCount(table)) {
                row = 0;
                break;
            }
            if (getValue(table, 0, row) == key) {
                break;
            }
            ++row;
        }
        setValue(table, column, row, value);
    }
    
    /**
     * Writes each entry of one JSON group into the cells named by columns. A missing group is
     * logged and skipped; a missing "id" throws JSONException to the caller, while a missing
     * column key is only printed, so the remaining keys of the entry still load.
     */
    private static void loadGroup(final JSONObject jsonObject, final String group, final BalanceColumn[] columns) throws JSONException {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray(group);
        }
        catch (Exception ex) {
            new StringBuilder("UpdateWithOnlineData not found group = ").append(group).append(" In JSON ").append(jsonObject.toString());
            Log2.logDebug();
            return;
        }
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject entry = jsonArray.getJSONObject(i);
            final int id = entry.getInt("id");
            for (int j = 0; j < columns.length; ++j) {
                final BalanceColumn balanceColumn = columns[j];
                try {
                    final int value = entry.getInt(balanceColumn.key);
                    int row;
                    // With a lookup column the row comes from findRow; a -1 from it, or an id
                    // beyond the table, makes setValue drop the write.
                    if (balanceColumn.lookupColumn >= 0) {
                        row = findRow(balanceColumn.table, balanceColumn.lookupColumn, id);
                    }
                    else {
                        row = id;
                    }
                    // Negative online values become 0; for example {"id":3,"buildtime":-5} in the
                    // attraction group writes 0 to table 0, column 10, row 3.
                    int clampedValue = value;
                    if (value < 0) {
                        clampedValue = 0;
                    }
                    setValue(balanceColumn.table, balanceColumn.column, row, clampedValue);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * pairs holds keys and values interleaved as parseSortedPairs builds them, so row i takes
     * pairs[2i] into keyColumn and pairs[2i+1] into valueColumn. With count 0 nothing is read, so
     * a null pairs is fine then; otherwise both int columns must already have at least count rows.
     */
    private static void fillColumns(final int[] pairs, final int count, final int table, final int keyColumn, final int valueColumn) {
        int i = 0;
        int pairIndex = 0;
        while (i < count) {
            GameBalance.intTables[table][keyColumn][i] = TimeUtil.encodeInt(pairs[pairIndex]);
            GameBalance.intTables[table][valueColumn][i] = TimeUtil.encodeInt(pairs[pairIndex + 1]);
            ++i;
            pairIndex += 2;
        }
    }
    
    /**
     * Reads from the table chosen by setCurrentLevel.
     */
    public static int getLevelValue(final int column, final int row) {
        Log2.logDebug();
        return getValue(GameBalance.currentLevel, column, row);
    }
    
    /**
     * Searches column 0 of the current level table for value and returns the first matching row or
     * -1.
     */
    public static int getLevelRow(final int column, final int value) {
        Log2.logDebug();
        return findRow(GameBalance.currentLevel, 0, value);
    }
    
    // Reads "<number>_..." keys into key/value pairs sorted by key; the last slot holds the pair count.
    private static int[] parseSortedPairs(final JSONObject jsonObject) {
        // For example {"item":"x","10_a":4,"2_b":7} gives an array of length 7, twice the three
        // keys plus one; after sorting it holds 2, 7, 10, 4, two zero slots, and the count 2 in
        // the last slot.
        int[] pairs = null;
        int offset = 0;
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String s = keys.next();
            // The "item" key names the entry and carries no pair.
            if ("item".equals(s)) {
                continue;
            }
            // Character 95 is the underscore; a key without one, or with one at position 0, has no
            // numeric prefix and is skipped.
            final int index = s.indexOf(95);
            if (index <= 0) {
                continue;
            }
            // A non-numeric prefix or a non-int value throws, and the catch drops just that key.
            try {
                final int key = Integer.parseInt(s.substring(0, index));
                final int value = jsonObject.getInt(s);
                if (pairs == null) {
                    // Sized from all keys, skipped ones included, so every pair fits and the last
                    // slot stays free for the count.
                    pairs = new int[(jsonObject.length() << 1) + 1];
                }
                pairs[offset] = key;
                pairs[offset + 1] = value;
                offset += 2;
            }
            catch (Exception ex) {}
        }
        final int count = offset / 2;
        if (count > 0) {
            pairs[pairs.length - 1] = count;
        }
        if (count > 0) {
            // Selection sort on the keys at even indices, swapping each value along with its key.
            for (int i = 0; i < count - 1; ++i) {
                int minIndex = i;
                for (int j = i + 1; j < count; ++j) {
                    if (pairs[j << 1] < pairs[minIndex << 1]) {
                        minIndex = j;
                    }
                }
                if (minIndex != i) {
                    final int swapKey = pairs[i << 1];
                    pairs[i << 1] = pairs[minIndex << 1];
                    pairs[minIndex << 1] = swapKey;
                    final int swapValue = pairs[(i << 1) + 1];
                    pairs[(i << 1) + 1] = pairs[(minIndex << 1) + 1];
                    pairs[(minIndex << 1) + 1] = swapValue;
                }
            }
        }
        if (count <= 0) {
            return null;
        }
        return pairs;
    }
    
    /**
     * Table i comes from pack entry i, laid out as column count at byte 4, row count at byte 6,
     * one type code per column from byte 8, a layout character, the row-major values and a
     * trailing 4-byte checksum.
     */
    public static void loadAll() {
        PackManager.open("/23");
        for (int i = 0; i < 63; ++i) {
            final byte[] data = PackManager.readData(i);
            // Checksum over every byte but the last four, compared once all values are read.
            final int hashIgnoreFile = GLLib.computeChecksum(data, 0, data.length - 4, 0);
            final short columnCount = GLLib.readShort(data, 4);
            final short rowCount = GLLib.readShort(data, 6);
            int offset = 8;
            // Clearing first means a table with no rows, or one that fails the checksum, ends with
            // no storage and reads as 1 from getValue.
            GameBalance.byteTables[i] = null;
            GameBalance.shortTables[i] = null;
            GameBalance.intTables[i] = null;
            if (rowCount > 0) {
                final byte[] columnTypes = new byte[columnCount];
                for (int j = 0; j < columnCount; ++j) {
                    columnTypes[j] = data[offset];
                    // The type code picks the store: 1 byte, 2 and 8 short, 4 and 16 int; an
                    // unknown code only logs, and that column gets no array.
                    switch (columnTypes[j]) {
                        default: {
                            Log2.logError("Variable type does not exist.");
                            break;
                        }
                        case 1: {
                            if (GameBalance.byteTables[i] == null) {
                                GameBalance.byteTables[i] = new byte[columnCount][];
                            }
                            GameBalance.byteTables[i][j] = new byte[rowCount];
                            break;
                        }
                        case 2:
                        case 8: {
                            if (GameBalance.shortTables[i] == null) {
                                GameBalance.shortTables[i] = new short[columnCount][];
                            }
                            GameBalance.shortTables[i][j] = new short[rowCount];
                            break;
                        }
                        case 4:
                        case 16: {
                            if (GameBalance.intTables[i] == null) {
                                GameBalance.intTables[i] = new int[columnCount][];
                            }
                            GameBalance.intTables[i][j] = new int[rowCount];
                            break;
                        }
                    }
                    ++offset;
                }
                // The layout character follows the type codes; pos is where the first value
                // begins.
                final char c = (char)data[offset];
                int pos = offset + 1;
                // Data is only read for the 'H' layout: rows of values followed by a checksum.
                if (c == 'H') {
                    for (int k = 0; k < rowCount; ++k) {
                        for (int l = 0; l < columnCount; ++l) {
                            // Bytes per value: 1 and 8 take one, 2 and 16 two, 4 four, with 8 and
                            // 16 read unsigned into the wider store; for example a row with types
                            // 1, 2 and 4 spans 7 bytes.
                            switch (columnTypes[l]) {
                                case 1: {
                                    GameBalance.byteTables[i][l][k] = data[pos];
                                    ++pos;
                                    break;
                                }
                                case 2: {
                                    GameBalance.shortTables[i][l][k] = GLLib.readShort(data, pos);
                                    pos += 2;
                                    break;
                                }
                                case 16: {
                                    GameBalance.intTables[i][l][k] = GLLib.readShort(data, pos) & 0xFFFF;
                                    pos += 2;
                                    break;
                                }
                                case 8: {
                                    GameBalance.shortTables[i][l][k] = (short)(data[pos] & 0xFF);
                                    ++pos;
                                    break;
                                }
                                case 4: {
                                    GameBalance.intTables[i][l][k] = GLLib.readInt(data, pos);
                                    pos += 4;
                                    break;
                                }
                            }
                        }
                    }
                    // A mismatch drops the whole table rather than keeping any of its values.
                    if (GLLib.readInt(data, pos) != hashIgnoreFile) {
                        GameBalance.byteTables[i] = null;
                        GameBalance.shortTables[i] = null;
                        GameBalance.intTables[i] = null;
                    }
                }
            }
        }
        // Values were stored raw above; this second pass hands every table array, null or not, to
        // the encoders to give the form the accessors decode.
        for (int i = 0; i < 63; ++i) {
            TimeUtil.encodeIntTable(GameBalance.intTables[i]);
            TimeUtil.encodeShortTable(GameBalance.shortTables[i]);
            TimeUtil.encodeByteTable(GameBalance.byteTables[i]);
        }
        PackManager.close();
    }
    
    public static void setCurrentLevel(final int currentLevel) {
        GameBalance.currentLevel = currentLevel;
    }
    
    /**
     * Reports the column count from the first store that has the table; if none has it, the last
     * line dereferences null and throws NullPointerException, which the try blocks in
     * updateFromOnlineData catch.
     */
    public static int getColumnCount(final int table) {
        if (GameBalance.byteTables[table] != null) {
            return GameBalance.byteTables[table].length;
        }
        if (GameBalance.shortTables[table] != null) {
            return GameBalance.shortTables[table].length;
        }
        if (GameBalance.intTables[table] != null) {
            return GameBalance.intTables[table].length;
        }
        return GameBalance.byteTables[table].length;
    }
    
    /**
     * The row count comes from column 0 of the first store holding it, and is 0 when none does,
     * which turns the searches in findRow and setValueByKey into no-ops.
     */
    public static int getRowCount(final int table) {
        int rowCount = 0;
        if (GameBalance.byteTables[table] != null && GameBalance.byteTables[table][0] != null) {
            rowCount = GameBalance.byteTables[table][0].length;
        }
        else if (GameBalance.shortTables[table] != null && GameBalance.shortTables[table][0] != null) {
            rowCount = GameBalance.shortTables[table][0].length;
        }
        else if (GameBalance.intTables[table] != null && GameBalance.intTables[table][0] != null) {
            rowCount = GameBalance.intTables[table][0].length;
        }
        return rowCount;
    }
    
    /**
     * Writes into whichever store holds the column after clamping to that store's range, e.g. 300
     * in a byte column stores 127 and -40000 in a short column stores -32768. A missing column, or
     * a row outside 0 to length-1, is skipped without error.
     */
    public static void setValue(final int table, final int column, final int row, final int value) {
        if (GameBalance.byteTables[table] != null && GameBalance.byteTables[table][column] != null && row < GameBalance.byteTables[table][column].length && row >= 0) {
            int clamped;
            if (value > 127) {
                clamped = 127;
            }
            else if (value < -128) {
                clamped = -128;
            }
            else {
                clamped = value;
            }
            GameBalance.byteTables[table][column][row] = TimeUtil.encodeByte((byte)clamped);
        }
        else if (GameBalance.shortTables[table] != null && GameBalance.shortTables[table][column] != null && row < GameBalance.shortTables[table][column].length && row >= 0) {
            int clamped;
            if (value > 32767) {
                clamped = 32767;
            }
            else if (value < -32768) {
                clamped = -32768;
            }
            else {
                clamped = value;
            }
            GameBalance.shortTables[table][column][row] = TimeUtil.encodeShort((short)clamped);
        }
        else if (GameBalance.intTables[table] != null && GameBalance.intTables[table][column] != null && row < GameBalance.intTables[table][column].length && row >= 0) {
            GameBalance.intTables[table][column][row] = TimeUtil.encodeInt(value);
        }
    }
    
    /**
     * Drops every table; getValue then returns 1 for any cell until loadAll runs again.
     */
    public static void clearAll() {
        for (int i = 0; i < 63; ++i) {
            GameBalance.byteTables[i] = null;
            GameBalance.shortTables[i] = null;
            GameBalance.intTables[i] = null;
        }
    }
    
    /**
     * Does nothing when the config loader has no game config. Each group sits in its own try
     * block, so one malformed group does not stop the rest.
     */
    public static void updateFromOnlineData() {
        final JSONObject onlineData = CachedConfigLoader.getInstance().getGameConfig();
        if (onlineData != null) {
            try {
                loadGroup(onlineData, "_attraction", GameBalance.attractionColumns);
                // Park points must not decrease with the attraction level.
                for (int rowCount = getRowCount(0), i = 0; i < rowCount; ++i) {
                    // Columns 21, 22 and 23 hold the level 1 to 3 park points; e.g. 10, 8, 5
                    // become 10, 10, 10, since the check on 23 sees the already raised 22.
                    if (getValue(0, 22, i) < getValue(0, 21, i)) {
                        setValue(0, 22, i, getValue(0, 21, i));
                    }
                    if (getValue(0, 23, i) < getValue(0, 22, i)) {
                        setValue(0, 23, i, getValue(0, 22, i));
                    }
                }
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                loadGroup(onlineData, "_decoration", GameBalance.decorationColumns);
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                loadGroup(onlineData, "_character", GameBalance.characterColumns);
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                loadGroup(onlineData, "_expansion", GameBalance.expansionColumns);
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                loadGroup(onlineData, "_economy", GameBalance.economyColumns);
                // Initial coins go to table 3, column 1, row 1 and cash to row 2; running after
                // the _economy group, these override anything it wrote to those cells.
                final JSONObject jsonObject = onlineData.getJSONObject("init").getJSONObject("inventory");
                final int cash = jsonObject.getInt("cash");
                setValue(3, 1, 1, jsonObject.getInt("coins"));
                setValue(3, 1, 2, cash);
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                loadGroup(onlineData, "_milestone", GameBalance.milestoneColumns);
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                // Table 13 must have exactly a key column and a rate column, or it keeps its
                // loaded values.
                if (getColumnCount(13) != 2) {
                    Log2.logError("mismatch in column count");
                }
                else {
                    final JSONObject optJSONObject = onlineData.getJSONArray("_skip_cost_rate").getJSONObject(0);
                    int pairCount = 0;
                    final int[] sortedPairs = parseSortedPairs(optJSONObject);
                    if (sortedPairs != null) {
                        pairCount = sortedPairs[sortedPairs.length - 1];
                    }
                    if (pairCount > 0) {
                        // The table is replaced by a fresh int table sized to the online pairs,
                        // and the byte and short stores are cleared so getValue reads the new int
                        // columns.
                        GameBalance.byteTables[13] = null;
                        GameBalance.shortTables[13] = null;
                        GameBalance.intTables[13] = new int[2][pairCount];
                        fillColumns(sortedPairs, pairCount, 13, 0, 1);
                        final int[][] rateTable = GameBalance.intTables[13];
                        // Sorts rows by decoded key, moving each rate along with its key.
                        for (int k = 0; k < pairCount - 1; ++k) {
                            int minIndex = k;
                            for (int l = k + 1; l < pairCount; ++l) {
                                if (TimeUtil.decodeInt(rateTable[0][l]) < TimeUtil.decodeInt(rateTable[0][minIndex])) {
                                    minIndex = l;
                                }
                            }
                            if (minIndex != k) {
                                final int swapKey = rateTable[0][minIndex];
                                rateTable[0][minIndex] = rateTable[0][k];
                                rateTable[0][k] = swapKey;
                                final int swapValue = rateTable[1][minIndex];
                                rateTable[1][minIndex] = rateTable[1][k];
                                rateTable[1][k] = swapValue;
                            }
                        }
                        // Rates start at 1 at least and never decrease.
                        if (pairCount > 0 && TimeUtil.decodeInt(rateTable[1][0]) <= 0) {
                            rateTable[1][0] = TimeUtil.encodeInt(1);
                        }
                        // For example rates 0, 5, 3 end as 1, 5, 5.
                        for (int m = 1; m < pairCount; ++m) {
                            if (TimeUtil.decodeInt(rateTable[1][m]) < TimeUtil.decodeInt(rateTable[1][m - 1])) {
                                rateTable[1][m] = rateTable[1][m - 1];
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                Log2.logException();
            }
            try {
                // Table 5 needs four columns: cash_to_coins keys and values in columns 0 and 1,
                // coins_to_cash in 2 and 3.
                if (getColumnCount(5) != 4) {
                    Log2.logError("mismatch in column count");
                }
                else {
                    final JSONArray jsonArray = onlineData.getJSONArray("_resource_exchange");
                    int[] cashToCoins = null;
                    int[] coinsToCash = null;
                    for (int index = 0; index < jsonArray.length(); ++index) {
                        final JSONObject entry = jsonArray.getJSONObject(index);
                        final String string = entry.getString("item");
                        if ("cash_to_coins".equals(string)) {
                            cashToCoins = parseSortedPairs(entry);
                        }
                        else if ("coins_to_cash".equals(string)) {
                            coinsToCash = parseSortedPairs(entry);
                        }
                    }
                    int cashToCoinsCount;
                    if (cashToCoins != null) {
                        cashToCoinsCount = cashToCoins[cashToCoins.length - 1];
                    }
                    else {
                        cashToCoinsCount = 0;
                    }
                    int coinsToCashCount;
                    if (coinsToCash != null) {
                        coinsToCashCount = coinsToCash[coinsToCash.length - 1];
                    }
                    else {
                        coinsToCashCount = 0;
                    }
                    // The row count follows the longer list, and rows past the shorter list's
                    // count keep the new array's zeros in its two columns; if neither list has
                    // pairs, table 5 keeps its loaded values.
                    final int maxCount = GLUtil.max(cashToCoinsCount, coinsToCashCount);
                    if (maxCount > 0) {
                        GameBalance.byteTables[5] = null;
                        GameBalance.shortTables[5] = null;
                        GameBalance.intTables[5] = new int[4][maxCount];
                        fillColumns(cashToCoins, cashToCoinsCount, 5, 0, 1);
                        fillColumns(coinsToCash, coinsToCashCount, 5, 2, 3);
                    }
                }
            }
            catch (Exception ex) {
                Log2.logException();
            }
        }
    }

    /** Prices changed (online promotions): the shop catalogs are rebuilt from the tables. */
    public static void refresh() {
        com.solsatra.android.GAND.data.GameData.refresh();
    }

    public static int getBalanceValue(int table, int column, int row) { return getValue(table, column, row); }
}
