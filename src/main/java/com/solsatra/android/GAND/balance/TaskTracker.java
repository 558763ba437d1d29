/*
 * Tracks progress for grouped rows of a balance table, where consecutive rows sharing a column-0
 * value form one group whose rows are worked through in order. initData builds the table, per-row
 * levels, per-row caps and states; advance, advanceTo and unlock raise levels and move a row to
 * state 1 once its level reaches its column-3 target, and claim pays out that row, marks it 3 and
 * opens the next row in the group. load and save persist only levels and states, so initData must
 * run first to size the arrays. A single shared instance is reached through get().
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.screens.DetailScreen;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.GiftReceivedScreen;
import com.solsatra.android.GAND.screens.PauseMenuLayer;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Lookups stop at the first non-matching row after a match, so they rely on a group's rows being
 * contiguous in the table.
 */
public final class TaskTracker implements Persistable {
    private static TaskTracker instance = null;
    public static int[] SIZE_IDS = {9, 10};
    /**
     * Balance rows: column 0 is the group id, column 3 the level target, and columns 4 and 5 the
     * two reward amounts used by claim.
     */
    private int[][] table = null;
    /**
     * Levels are stored encoded through TimeUtil; read and write them only through getLevel and
     * setLevel, except in load and save, which copy the encoded form as is.
     */
    private int[] levels = null;
    /**
     * 0 is the group's current row still below its target, 1 is reached and unclaimed, 2 is a
     * later row waiting its turn, and 3 is claimed.
     */
    private int[] states = null;
    public int[] entryIds = null;
    /**
     * Every row in a group gets the last row's target as its cap, so a level may climb past the
     * row's own target up to the group's final one.
     */
    private int[] maxLevels = null;
    public int groupCount = 0;

    private TaskTracker() {
        initData();
    }

    private void setLevel(int index, int value) {
        levels[index] = TimeUtil.encode(value);
    }

    private int getLevel(int index) {
        return TimeUtil.decode(levels[index]);
    }

    public static void ensureInstance() {
        createInstance();
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new TaskTracker();
        }
    }

    /**
     * Dropping the instance makes the next get() build a fresh tracker from initData, discarding
     * progress not yet saved.
     */
    public static void release() {
        instance = null;
    }

    /**
     * The unsynchronized null check only skips the call; creation itself goes through the
     * synchronized createInstance, which checks again.
     */
    public static TaskTracker get() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Shows the menu slot and the pause top bar only while at least one row is in state 1, so it
     * is called after every change that can add or remove such a row.
     */
    public static void refreshUI() {
        int count = get().countCompleted();
        GameMenuScreen menu = GameMenuScreen.getInstance();
        if(menu != null)
        {
            menu.setSlot3Visible(count > 0);
        }
        PauseMenuLayer pauseScr = PauseMenuLayer.getInstance();
        if(pauseScr != null)
        {
            pauseScr.setTopBarVisible(count > 0);
        }
    }

    @Override
    public final void load(DataInputStream dataInputStream) throws IOException {
        int length = dataInputStream.readInt();
        // A stored length of 0 keeps the arrays from initData; rows missing from the stored data
        // keep their initData values and stored values past the table are read and dropped.
        if (length > 0) {
            int i = 0;
            while (i < length) {
                int value = dataInputStream.readInt();
                if (i < this.levels.length) {
                    this.levels[i] = value;
                }
                i++;
            }
        }
        length = dataInputStream.readInt();
        if (length > 0) {
            int i = 0;
            while (i < length) {
                int value = dataInputStream.readInt();
                if (i < this.states.length) {
                    this.states[i] = value;
                }
                i++;
            }
        }
    }

    /**
     * Writes each array as a length followed by its raw values, or a single 0 for a null array,
     * matching what load reads back.
     */
    @Override
    public final void save(DataOutputStream dataOutputStream) throws IOException {
        int i = 0;
        if (this.levels != null) {
            dataOutputStream.writeInt(this.levels.length);
            int i2 = 0;
            while (i2 < this.levels.length) {
                dataOutputStream.writeInt(this.levels[i2]);
                i2++;
            }
        } else {
            dataOutputStream.writeInt(0);
        }
        if (this.states != null) {
            dataOutputStream.writeInt(this.states.length);
            while (i < this.states.length) {
                dataOutputStream.writeInt(this.states[i]);
                i++;
            }
            return;
        }
        dataOutputStream.writeInt(0);
    }

    /**
     * Returns the state of the occurrence-th row of the group, counting from 0; for example
     * occurrence 1 gives the group's second row. Returns -1 if the group has fewer rows.
     */
    public final int findEntryValue(int groupId, int occurrence) {
        int n = -1;
        int matched = -1;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                n = i;
                if (++matched == occurrence) {
                    return this.states[n];
                }
            }
        }
        return -1;
    }

    /**
     * Returns the given column of the group's first row in state 0 or 1, or -1 when every row is
     * in state 2 or 3 or the group is absent.
     */
    public final int getEntryField(int groupId, int field) {
        boolean found = false;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                if (this.states[i] == 0 || this.states[i] == 1) {
                    return this.table[i][field];
                }
                found = true;
            } else if (found) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Adds one level to every row of the group, capped by maxLevels. A state 0 row that reaches
     * its column-3 target becomes state 1 and opens the detail screen for the group. The state of
     * the last state 0 row is returned once a different group's row follows; if no later row
     * follows the group, the loop ends and -1 is returned.
     */
    public final int advance(int i, int i2) {
        int result = -1;
        UserAge.alwaysTrueS();
        int lastIndex = -1;
        int matched = 0;
        for (int i3 = 0; i3 < this.table.length; i3++) {
            if (this.table[i3][0] == i) {
                matched++;
                if (this.states[i3] == 2 || this.states[i3] == 1) {
                    setLevel(i3, getLevel(i3) + 1);
                    if (getLevel(i3) > this.maxLevels[i3]) {
                        setLevel(i3, this.maxLevels[i3]);
                    }
                } else if (this.states[i3] == 0) {
                    setLevel(i3, getLevel(i3) + 1);
                    if (getLevel(i3) > this.maxLevels[i3]) {
                        setLevel(i3, this.maxLevels[i3]);
                    }
                    // Example: target 5, level 4 becomes 5, so 5 >= 5 moves the row to state 1.
                    if (getLevel(i3) >= this.table[i3][3]) {
                        this.states[i3] = 1;
                        DetailScreen.getInstance().openDetail(i);
                        refreshUI();
                        lastIndex = i3;
                    } else {
                        lastIndex = i3;
                    }
                }
            } else if (matched > 0) {
                if (lastIndex == -1) {
                    return result;
                }
                return this.states[lastIndex];
            }
        }
        return result;
    }

    /**
     * Like advance but raises levels to at least the given value instead of by one, so a lower
     * value never lowers a level; an already reached row is not announced again.
     */
    public final int advanceTo(int i, int i2) {
        boolean found = false;
        int lastIndex = -1;
        for (int i3 = 0; i3 < this.table.length; i3++) {
            if (this.table[i3][0] == i) {
                found = true;
                if (this.states[i3] == 2 || this.states[i3] == 1) {
                    if (getLevel(i3) < i2) {
                        setLevel(i3, i2);
                    }
                    if (getLevel(i3) > this.maxLevels[i3]) {
                        setLevel(i3, this.maxLevels[i3]);
                    }
                } else if (this.states[i3] == 0) {
                    if (getLevel(i3) < i2) {
                        setLevel(i3, i2);
                    }
                    if (getLevel(i3) >= this.table[i3][3]) {
                        lastIndex = i3;
                        if (getLevel(i3) > this.maxLevels[i3]) {
                            setLevel(i3, this.maxLevels[i3]);
                        }
                        if (this.states[i3] != 1) {
                            this.states[i3] = 1;
                            DetailScreen.getInstance().openDetail(i);
                            refreshUI();
                        }
                    } else {
                        lastIndex = i3;
                    }
                }
            } else if (found) {
                if (lastIndex == -1) {
                    return -1;
                }
                return this.states[lastIndex];
            }
        }
        return -1;
    }

    public final int advanceOne(int groupId) {
        return advance(groupId, 1);
    }

    /**
     * Forces the group's state 0 row to state 1 regardless of its level, opens its detail screen
     * and stops at the first such row.
     */
    public final void unlock(int groupId) {
        boolean found = false;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                found = true;
                if (this.states[i] == 0) {
                    if (getLevel(i) > this.maxLevels[i]) {
                        setLevel(i, this.maxLevels[i]);
                    }
                    this.states[i] = 1;
                    DetailScreen.getInstance().openDetail(groupId);
                    refreshUI();
                    return;
                }
            } else if (found) {
                return;
            }
        }
    }

    /**
     * Claims the first state 1 row of the group: marks it 3, grants column 4 through Inventory
     * slot 1 when it is positive, otherwise column 5 through slot 2, and shows the gift screen.
     * nextIndex is the row's 1-based position in its group; for example in a 3-row group, claiming
     * position 2 gives 2 < 3, so the row after it becomes state 0, or state 1 at once if its level
     * already meets its target. Returns 3, or -1 when no row was in state 1.
     */
    public final int claim(int groupId) {
        int nextIndex = 0;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                nextIndex++;
                if (this.states[i] == 1) {
                    this.states[i] = 3;
                    if (this.table[i][4] > 0) {
                        Analytics.logEvent(46);
                        Inventory.add(1, this.table[i][4]);
                        if ((AdManager.getInstance() != null) && AdManager.isInitialized()) {
                                AdManager.trackReward(this.table[i][4], this.table[i][5], 0, 205681, AdManager.getEntryKey(i), 0);
                        }
                        GiftReceivedScreen.getGiftReceived().show(this.table[i][4], 1, null, true, groupId);
                    } else {
                        Inventory.add(2, this.table[i][5]);
                        if ((AdManager.getInstance() != null) && AdManager.isInitialized()) {
                                AdManager.trackReward(this.table[i][4], this.table[i][5], 0, 205681, AdManager.getEntryKey(i), 0);
                        }
                        GiftReceivedScreen.getGiftReceived().show(this.table[i][5], 2, null, true, groupId);
                    }
                    if (nextIndex < countEntries(groupId)) {
                        this.states[i + 1] = 0;
                        if (getLevel(i + 1) >= this.table[i + 1][3]) {
                            if (getLevel(i + 1) > this.maxLevels[i + 1]) {
                                setLevel(i + 1, this.maxLevels[i + 1]);
                            }
                            this.states[i + 1] = 1;
                        }
                    }
                    // The claimed row's level is pinned to its own target after payout.
                    setLevel(i, this.table[i][3]);
                    refreshUI();
                    return this.states[i];
                }
            }
        }
        refreshUI();
        return -1;
    }

    /**
     * Returns the level of the group's current row, the level of its last row when every row is
     * claimed or waiting and another group follows, or -1 when the group is absent.
     */
    public final int getLevelOf(int groupId) {
        int level = 0;
        boolean found = false;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                level = getLevel(i);
                if (this.states[i] == 0 || this.states[i] == 1) {
                    return level;
                }
                found = true;
            } else if (found) {
                return level;
            }
        }
        return -1;
    }

    public final int getTargetOf(int groupId) {
        int n = 0;
        boolean found = false;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                n = this.table[i][3];
                if (this.states[i] == 0 || this.states[i] == 1) {
                    return n;
                }
                found = true;
            } else if (found) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Returns the table index of the group's state 0 or 1 row, else the index of its last row, or
     * -1 when the group is absent.
     */
    public final int indexOfActive(int groupId) {
        int n = -1;
        boolean found = false;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                if (this.states[i] == 0 || this.states[i] == 1) {
                    return i;
                }
                n = i;
                found = true;
            } else if (found) {
                return n;
            }
        }
        return n;
    }

    public final int countEntries(int groupId) {
        boolean found = false;
        int count = 0;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i][0] == groupId) {
                found = true;
                count++;
            } else if (found) {
                return count;
            }
        }
        return count;
    }

    /**
     * Rebuilds all arrays from balance sheet 36, erasing progress; GameBalance.getValue takes the
     * column before the row.
     */
    public final void initData() {
        int rowCount = GameBalance.getRowCount(36);
        int columnCount = GameBalance.getColumnCount(36);
        this.table = (int[][]) Array.newInstance(Integer.TYPE, new int[]{rowCount, columnCount});
        for (int i = 0; i < rowCount; i++) {
            for (int i2 = 0; i2 < columnCount; i2++) {
                this.table[i][i2] = GameBalance.getValue(36, i2, i);
            }
        }
        this.levels = new int[rowCount];
        this.maxLevels = new int[this.levels.length];
        int i3 = 0;
        while (i3 < this.levels.length) {
            setLevel(i3, 0);
            // At the last row of a group, walks back over that group's rows and gives them all its
            // target as their cap; for example targets 3, 6, 10 give each row a cap of 10.
            if (i3 == this.table.length - 1 || this.table[i3 + 1][0] != this.table[i3][0]) {
                int i4 = i3;
                while (i4 >= 0 && this.table[i4][0] == this.table[i3][0]) {
                    this.maxLevels[i4] = this.table[i3][3];
                    i4--;
                }
            }
            i3++;
        }
        // The first row of each new group starts in state 0 and later rows in state 2; groupCount
        // counts those first rows.
        int lastGroup = -1;
        this.groupCount = 0;
        this.states = new int[rowCount];
        for (int i6 = 0; i6 < this.states.length; i6++) {
            if (this.table[i6][0] == lastGroup) {
                this.states[i6] = 2;
            } else {
                lastGroup = this.table[i6][0];
                this.states[i6] = 0;
                this.groupCount++;
            }
        }
        // lastGroup still holds the final row's group id from the previous loop, so a row is
        // recorded only where its group differs from that id. Recorded values are 40960 plus the
        // row index, for example first rows at 0 and 3 give 40960 and 40963.
        this.entryIds = new int[this.groupCount];
        int i7 = 0;
        int i8 = 0;
        while (i7 < rowCount) {
            if (lastGroup != this.table[i7][0]) {
                lastGroup = this.table[i7][0];
                this.entryIds[i8] = 40960 + i7;
                i8++;
            }
            i7++;
        }
    }

    /**
     * Counts rows reached but not yet claimed; refreshUI uses this count.
     */
    public final int countCompleted() {
        int length = 0;
        for (int i1 = 0; i1 < this.states.length; i1++) {
            if (this.states[i1] == 1) {
                length++;
            }
        }
        return length;
    }
}
