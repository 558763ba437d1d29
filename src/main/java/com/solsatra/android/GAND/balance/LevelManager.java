/*
 * Keeps the player's level state in static fields and derives the level from the running total in
 * inventory amount 0, compared with per-level step values from balance table 10. reset(), which
 * init() calls, restores defaults and registers a new instance as an inventory listener, so
 * onAmountChanged recomputes the level, the XP bar percentage and the level-up rewards when amount
 * 0 changes. Boost mode ties timing fields to the current character building, which is fetched
 * from the city on first use and cached. load() and save() stream the persisted fields in one
 * shared order.
 */
package com.solsatra.android.GAND.balance;


import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.city.MapObject;
import com.solsatra.android.GAND.city.TimedState;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.LevelSelectAction;
import com.solsatra.android.GAND.screens.LevelSelectScreen2;
import com.solsatra.android.GAND.screens.ParadeScreen;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.Rewards;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.SavedInventory;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelManager
    implements GameEventListener
{

    public static long getElapsedTime()
    {
        return elapsedTime;
    }

    public static int getNextLevel()
    {
        return level + 1;
    }

    /**
     * Caches the row count of table 10 in maxLevel on first use, with 0 meaning not yet read
     * (load() and reset() both set 0), then caps the result at 99, so a table of 120 rows yields
     * 99.
     */
    private static int getMaxLevel()
    {
        if(maxLevel == 0)
            maxLevel = GameBalance.getRowCount(10);
        return Math.min(maxLevel, 99);
    }

    /**
     * Walks down from the decoded maxXpLevel and returns the first j whose table 20 column 11
     * entry at row j-1 is a non-negative item index k that is either 0 or has no owned plus
     * pending count; negative entries are skipped. Example: maxXpLevel 3, row 2 naming item 4 with
     * one owned, row 1 naming item 0, gives 2. If no row qualifies, the result is 1 when
     * maxXpLevel is positive and 0 otherwise.
     */
    public static int getUnlockedLevel()
    {
        int ai[] = Inventory.getOwnedCounts();
        int ai1[] = Inventory.getPendingCounts();
        int i = TimeUtil.decodeInt(maxXpLevel);
        for(int j = i; j > 0; j--)
        {
            int k = GameBalance.getValue(20, 11, j - 1);
            if(k >= 0)
            {
                // Owned counts are held encoded and must go through TimeUtil, while pending counts
                // are used as stored.
                int l = TimeUtil.decodeInt(ai[k]);
                int j1 = ai1[k];
                if(k <= 0 || l + j1 <= 0)
                    return j;
            }
        }

        if(i > 0)
            return 1;
        else
            return 0;
    }

    public static int getXpNeededForNextLevel()
    {
        return getXpNeeded(level + 1);
    }

    public static int getXpProgress()
    {
        return xpProgress;
    }

    /**
     * A percent from PushImageHelper is added to one, so 25 gives 1.25.
     */
    public static float getXpMultiplier()
    {
        return 1.0F + (float)PushImageHelper.getXpMultiplierPercent() / 100F;
    }

    /**
     * With xpBonus at its reset value of 1.0 and a 10 percent helper bonus, this returns 1.1.
     */
    public static float getXpBonus()
    {
        return xpBonus + (float)PushImageHelper.getXpBonusPercent() / 100F;
    }

    public static int getStage()
    {
        return stage;
    }

    public static void advanceStage()
    {
        if(stage < 5)
            stage++;
    }

    /**
     * Opens the current character's map cell, then sets its encoded startTime to its production
     * time multiplied by 1000, animates the city's buildings, counts the action and reports one
     * step of task 8 to TaskTracker; boostStartTime restarts at 0 and only grows through
     * addBoostTime.
     */
    public static void startBoost()
    {
        boostActive = true;
        boostStartTime = 0L;
        openCharacter(getCurrentCharacter());
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        CityBuilding citybuilding = getCurrentCharacter();
        long productionMillis = citybuilding.getProductionTime() * 1000;
        citybuilding.startTime = TimeUtil.encodeLong(productionMillis);
        city.setBuildingsAnimated(true);
        CityManager.updateBuildings();
        actionCount++;
        TaskTracker.get().advance(8, 1);
    }

    /**
     * selectionMode always becomes SELECTION_MODE, and because that constant is 3 the switch takes
     * the branch that opens the current character's cell when one exists. The other branches open
     * the building from findBuildingById(0, 0), anchor point 0, or a building picked with
     * Log2.randomInt from the filtered list.
     */
    public static void selectCurrentCharacter()
    {
        selectionMode = SELECTION_MODE;
        CityBuilding citybuilding;
        switch(SELECTION_MODE)
        {
        case 0: // '\0'
        default:
            citybuilding = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, 0);
            if(citybuilding != null)
                openCharacter(citybuilding);
            break;

        case 1: // '\001'
            MapNode citynode = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getAnchorPoint(0);
            openPage(citynode);
            break;

        case 2: // '\002'
            Vector vector = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getBuildingsFiltered(false, false);
            if(!vector.isEmpty())
                citybuilding = (CityBuilding)vector.elementAt(Log2.randomInt(0, vector.size() - 1));
            else
                citybuilding = null;
            if(citybuilding != null)
                openCharacter(citybuilding);
            break;

        case 3: // '\003'
            CityBuilding citybuilding1 = getCurrentCharacter();
            if(citybuilding1 != null)
                openCharacter(citybuilding1);
            break;
        }
    }

    /**
     * Spawns a collectable of kind -2 worth getRewardAmount at the character's level, using the
     * city's nextId and then allocating a new one. The node sits right of the character's
     * horizontal centre and one row above its vertical centre: column 10, width 4, row 5 and
     * height 2 give node (13, 5). Afterwards the encoded start and end times are zeroed, building
     * animation stops and the character is put into the TimedState singleton.
     */
    public static void endBoost()
    {
        boostActive = false;
        int i = getRewardAmount(getCharacterLevel());
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        MapNode citynode = city.grid.getNode(getCurrentCharacter().getTileColumn() + getCurrentCharacter().getWidthTiles() / 2 + 1, getCurrentCharacter().getTileRow() + getCurrentCharacter().getHeightTiles() / 2 - 1);
        Collectable.spawn(-2, i, city.nextId, city, citynode, 0, true);
        city.allocateId();
        TimedState.getInstance();
        CityBuilding citybuilding = (CityBuilding)getCurrentCharacter();
        citybuilding.startTime = TimeUtil.encodeLong(0L);
        citybuilding.endTime = TimeUtil.encodeLong(0L);
        DmkOnline.Instance();
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity().setBuildingsAnimated(false);
        CityManager.resetBuildings();
        getCurrentCharacter().setState(TimedState.getInstance());
        if(ParadeScreen.getInstance().active)
            ParadeScreen.getInstance().layoutMenu(false);
    }

    /**
     * A null list counts as zero; otherwise the list size is capped by table 37 column 4 at the
     * character level, so 5 items against a cap of 3 give 3.
     */
    public static int getItemCount()
    {
        return items == null ? 0 : Math.min(items.size(), GameBalance.getValue(37, 4, getCharacterLevel()));
    }

    /**
     * boostStartTime is reported only while a boost is running; otherwise the result is 0.
     */
    public static long getBoostRemaining()
    {
        return !boostActive ? 0L : boostStartTime;
    }

    public static long getBoostTimeLeft()
    {
        // 23 hours in milliseconds
        return 82800000L - TimeUtil.decodeLong(getCurrentCharacter().startTime);
    }

    public static int getBonusPoints()
    {
        return bonusPoints;
    }

    /**
     * Gives a percentage for getRewardAmount: 100 with no items, otherwise 100 plus item count
     * times table 37 column 5, so 2 items at 15 give 130.
     */
    private static int getBonusLimit()
    {
        return getItemCount() <= 0 ? 100 : 100 + getItemCount() * GameBalance.getValue(37, 5, getCharacterLevel());
    }

    public static void refreshCharacter()
    {
        getCurrentCharacter().refresh();
    }

    public static boolean isBoosted()
    {
        return boostActive;
    }

    /**
     * True once endBoost has put the character into TimedState.
     */
    public static boolean isBuildingSelected()
    {
        return getCurrentCharacter().state instanceof TimedState;
    }

    /**
     * No character yields level 0; levelIndex is held encoded.
     */
    public static int getCharacterLevel()
    {
        CityBuilding citybuilding = getCurrentCharacter();
        if(citybuilding == null)
            return 0;
        else
            return TimeUtil.decodeInt(citybuilding.levelIndex);
    }

    /**
     * While boosted, the discount is 100 minus table 37 column 1 at the character level as a
     * fraction, less the helper's cost reduction: values 20 and 5 give 0.8 - 0.05 = 0.75. When not
     * boosted, only the reduction applies, so 5 gives 0.95.
     */
    public static float getCostMultiplier()
    {
        if(boostActive)
        {
            int i = getCurrentCharacter() == null ? 0 : getCharacterLevel();
            float f;
            if(boostActive)
                f = (100F - (float)GameBalance.getValue(37, 1, i)) / 100F - (float)PushImageHelper.getCostReductionPercent() / 100F;
            else
                f = 1.0F - (float)PushImageHelper.getCostReductionPercent() / 100F;
            return f;
        } else
        {
            return 1.0F - (float)PushImageHelper.getCostReductionPercent() / 100F;
        }
    }

    public static int getRewardCount()
    {
        return GameBalance.getValue(37, 7, getCharacterLevel());
    }

    public static int getCostFactor()
    {
        return GameBalance.getValue(37, 5, getCharacterLevel());
    }

    /**
     * Unlike getCurrentCharacter, this always replaces the cached character with the city's main
     * character.
     */
    public static CityBuilding fetchCharacter()
    {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        CityBuilding character = city.getMainCharacter();
        currentCharacter = character;
        return character;
    }

    public static boolean isReady()
    {
        return DmkOnline.facebookWorker.isFacebookReady();
    }

    public static int getSavedState()
    {
        return QuestManager.rewardCount;
    }

    public static void resetLevelIndex()
    {
        maxXpLevel = TimeUtil.encodeInt(0);
    }

    /**
     * Does nothing when no city is available; otherwise pendingLevel gets the active pedestrian
     * count and pendingCount the placed count.
     */
    public static void refreshCounts()
    {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        if(city != null)
        {
            int i = city != null ? city.countActivePedestrians() : 0;
            pendingCount = city != null ? city.countPlaced() : 0;
            pendingLevel = i;
        }
    }

    /**
     * Reads fields in exactly the order save() writes them, so both methods must change together.
     * maxLevel is not stored; it is reset to 0 so getMaxLevel reads the table again.
     */
    public static void load(DataInputStream datainputstream)
        throws IOException
    {
        elapsedTime = datainputstream.readLong();
        // Stored as a single byte, matching writeByte in save().
        xpProgress = datainputstream.readByte();
        level = datainputstream.readInt();
        xpBonus = datainputstream.readFloat();
        stage = datainputstream.readInt();
        maxLevel = 0;
        maxXpLevel = datainputstream.readInt();
        TimeUtil.decodeInt(maxXpLevel);
        boostActive = datainputstream.readBoolean();
        boostStartTime = datainputstream.readLong();
        bonusPoints = datainputstream.readInt();
        selectionMode = datainputstream.readInt();
        actionCount = datainputstream.readInt();
        // A count of -1 marks an absent list and leaves items as it was; otherwise each entry is
        // built empty and filled from the stream.
        int i = datainputstream.readInt();
        if(i != -1)
        {
            items = new Vector(i);
            for(int j = 0; j < i; j++)
            {
                SavedInventory saveditem = new SavedInventory(null, null, null);
                saveditem.load(datainputstream);
                items.addElement(saveditem);
            }

        }
    }

    public static void save(DataOutputStream dataoutputstream)
        throws IOException
    {
        dataoutputstream.writeLong(elapsedTime);
        dataoutputstream.writeByte(xpProgress);
        dataoutputstream.writeInt(level);
        dataoutputstream.writeFloat(xpBonus);
        dataoutputstream.writeInt(stage);
        dataoutputstream.writeInt(maxXpLevel);
        dataoutputstream.writeBoolean(boostActive);
        dataoutputstream.writeLong(boostStartTime);
        dataoutputstream.writeInt(bonusPoints);
        dataoutputstream.writeInt(selectionMode);
        dataoutputstream.writeInt(actionCount);
        // A null list is written as count -1 so load() can tell an absent list from an empty one.
        int i = items != null ? items.size() : -1;
        dataoutputstream.writeInt(i);
        for(int j = 0; j < i; j++)
            ((SavedInventory)items.elementAt(j)).save(dataoutputstream);

    }

    @Override
    public final void onAmountChanged(int i)
    {
        // Only inventory id 0 drives the level.
        if(i != 0)
            return;
        int j = level;
        int k = Inventory.getAmount(0);
        int l = 0;
        int i1;
        // The level is the number of table 10 steps whose running sum the amount reaches: steps
        // 100, 200 and 300 with amount 350 pass sums 100 and 300 but stop at 600, giving level 2.
        for(i1 = 0; i1 < getMaxLevel(); i1++)
        {
            int j1 = GameBalance.getValue(10, 0, i1);
            if(k < l + j1)
                break;
            l += j1;
        }

        level = i1;
        boolean flag = false;
        if(level != j)
        {
            // Runs once per level gained, and only when the level rose. The displayed number l1 is
            // one above the internal index; numbers above 99 skip the screen and rewards but still
            // count as a level-up.
            for(int k1 = j + 1; k1 <= level; k1++)
            {
                int l1 = k1 + 1;
                if(l1 <= 99)
                {
                    LevelSelectScreen2 levelselectscreen2 = LevelSelectScreen2.getInstance();
                    TycoonGameState.getInstance();
                    // While the user is busy, the level screen is queued as an action instead of
                    // shown at once.
                    if(TycoonGameState.isUserBusy())
                        ScreenManager.enqueue(new LevelSelectAction(levelselectscreen2, l1));
                    else
                        levelselectscreen2.showLevel(l1);
                    Log2.levelUpFlag = true;
                    Log2.levelUpHandled = false;
                    // Amounts 1 and 2 are read before and after the grants so AdManager is given
                    // only the difference.
                    int j2 = Inventory.getAmount(1);
                    int k2 = Inventory.getAmount(2);
                    LevelSelectScreen2.getInstance();
                    // Trophy and medal grants start at displayed level 2.
                    if(l1 >= 2)
                    {
                        if(l1 >= 2)
                        {
                            Analytics.logEvent(46);
                            Inventory.addAmount(1, LevelSelectScreen2.getTrophyCount(l1));
                        }
                        if(l1 >= 2)
                            Inventory.addAmount(2, LevelSelectScreen2.getMedalCount(l1));
                    }
                    Log2.log((new StringBuilder("LEVEL UP TO LEVEL ")).append(l1).toString());
                    int i4 = Inventory.getAmount(1);
                    int j4 = Inventory.getAmount(2);
                    if(AdManager.getInstance() != null && AdManager.isInitialized())
                    {
                        int k4 = i4 - j2;
                        int l4 = j4 - k2;
                        AdManager.reportReward(k4, l4);
                    }
                }
                flag = true;
            }

        }
        int l5 = getMaxLevel();
        Log2.log((new StringBuilder("Current Level: ")).append(level).append(" Next Level: ").append(level + 1).append(" Max Level: ").append(l5).toString());
        // The bar shows the share of the current step already earned: a step of 200 with 50 still
        // needed gives 100 - 25 = 75. Beyond the last level it stays at 100.
        if(level + 1 <= l5)
        {
            int i2 = level + 1;
            int k3 = GameBalance.getValue(10, 0, level);
            int i5 = getXpNeeded(i2);
            xpProgress = 100 - (int)((float)i5 / (float)k3 * 100F);
            Log2.log((new StringBuilder("CalcXPBarProgress Needed XP: ")).append(i5).append(" Next Level XP: ").append(k3).append(" Perc: ").append(xpProgress).toString());
        } else
        {
            xpProgress = 100;
        }
        // Saving, reward refresh and the level-up event happen only when the loop above ran at
        // least once.
        if(flag)
        {
            RmsManager.requestSave();
            Rewards.refresh();
            GameEvents.onLevelUp();
        }
    }

    @Override
    public final void onAmountAdded(int i, int j, boolean flag)
    {
    }

    /**
     * Sums the first i steps of table 10 after passing i through Log2.clamp with 0 and
     * getMaxLevel(); steps 100 and 200 give 300 for i = 2.
     */
    private static int getXpForLevel(int i)
    {
        int j = Log2.clamp(i, 0, getMaxLevel());
        int k = 0;
        for(int l = 0; l < j; l++)
            k += GameBalance.getValue(10, 0, l);

        return k;
    }

    /**
     * The result is the total required for level i minus the current amount, so it is negative
     * once the amount already exceeds that total.
     */
    private static int getXpNeeded(int i)
    {
        int j = Inventory.getAmount(0);
        int k = getXpForLevel(i);
        int l = k - j;
        Log2.log((new StringBuilder("Getting XP needed for level: ")).append(i).append(" current XP:").append(j).append(", next XP: ").append(k).append(", needed XP: ").append(l).toString());
        return l;
    }

    /**
     * Adds to amount 0 exactly the difference between the current amount and level i's total, so
     * the stored amount matches the level just set.
     */
    public static void setLevel(int i)
    {
        level = i;
        int j = getXpNeeded(i);
        Analytics.logEvent(40);
        Inventory.addAmount(0, j);
    }

    public static SavedInventory getItem(int i)
    {
        // Returns null when there is no list or it is empty.
        if(items == null || items.isEmpty())
            return null;
        else
            return (SavedInventory)items.elementAt(i);
    }

    public static void addBonusPoints(int i)
    {
        bonusPoints += i;
    }

    public static void resetBonusPoints(int i)
    {
        bonusPoints = 0;
    }

    /**
     * Scales table 37 column 2 by the getBonusLimit percentage with integer division: 50 at a
     * limit of 130 gives 65.
     */
    public static int getRewardAmount(int i)
    {
        return GameBalance.getValue(37, 2, i) * getBonusLimit() / 100;
    }

    public static int getRewardBase(int i)
    {
        return GameBalance.getValue(37, 1, i);
    }

    /**
     * Fetched from the city only while the cache is null; clear() and clearCurrentCharacter()
     * empty it.
     */
    public static CityBuilding getCurrentCharacter()
    {
        if(currentCharacter == null)
        {
            CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
            CityBuilding character = city.getMainCharacter();
            currentCharacter = character;
        }
        return currentCharacter;
    }

    public static void increaseXpBonus(float f)
    {
        xpBonus = xpBonus + 0.1F;
    }

    public static void addElapsedTime(long l)
    {
        elapsedTime = Log2.safeAdd(elapsedTime, l);
    }

    public static void setItems(Vector vector)
    {
        items = vector;
    }

    public static void addBoostTime(long l)
    {
        boostStartTime = Log2.safeAdd(boostStartTime, l);
    }

    /**
     * Opens the map cell at the building's centre tile through openPage, which creates a default
     * map object there.
     */
    private static void openCharacter(CityBuilding citybuilding)
    {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        int i = citybuilding.getCenterTileX();
        int j = citybuilding.getCenterTileY();
        MapNode citynode = city.getCell(i, j);
        openPage(citynode);
    }

    private static void openPage(MapNode citynode)
    {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        MapObject.createDefault(city, citynode);
    }

    /**
     * Each call creates and registers a new listener instance; selectionMode defaults to 2 and
     * stage to 1.
     */
    public static void reset()
    {
        xpBonus = 1.0F;
        level = 0;
        maxLevel = 0;
        xpProgress = 0;
        stage = 1;
        boostActive = false;
        boostStartTime = 0L;
        bonusPoints = 0;
        selectionMode = 2;
        actionCount = 0;
        elapsedTime = 0L;
        instance = new LevelManager();
        Inventory.addListener(instance);
    }

    public static void clear()
    {
        instance = null;
        currentCharacter = null;
        items = null;
    }

    /**
     * Clamps the request to 0 through 16 and only ever raises the encoded maxXpLevel: 20 becomes
     * 16, and a stored 10 stays when 5 is asked for.
     */
    public static void ensureLevel(int i)
    {
        int j = i;
        if(j < 0)
            j = 0;
        else
        if(j >= 17)
            j = 16;
        if(TimeUtil.decodeInt(maxXpLevel) < j)
            maxXpLevel = TimeUtil.encodeInt(j);
    }

    public static void clearCurrentCharacter(Vector vector, int i)
    {
        currentCharacter = null;
    }

    private static final int SELECTION_MODE = 3;
    /**
     * Held encoded through TimeUtil, and decoded wherever it is compared.
     */
    private static int maxXpLevel = TimeUtil.encodeInt(0);
    private static float xpBonus;
    /**
     * Cache for the main character, filled lazily by getCurrentCharacter and replaced by
     * fetchCharacter.
     */
    public static CityBuilding currentCharacter;
    private static int level;
    private static int xpProgress;
    private static LevelManager instance = null;
    private static int stage = 1;
    private static boolean boostActive;
    private static long boostStartTime;
    private static Vector items;
    private static int bonusPoints;
    private static int selectionMode;
    private static int actionCount;
    /**
     * Zero means the table 10 row count has not been read yet.
     */
    private static int maxLevel;
    private static long elapsedTime;
    /**
     * Filled only by refreshCounts.
     */
    public static int pendingCount;
    public static int pendingLevel;


    /** Boot step: levels start from their defaults. */
    public static void init() { reset(); }
}
