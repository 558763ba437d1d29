package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Comparer;
import com.solsatra.android.GAND.engine.DataReader;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.CounterEffect;
import com.solsatra.android.GAND.quest.Effect;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.quest.QuestEvent;
import com.solsatra.android.GAND.quest.QuestFlag;
import com.solsatra.android.GAND.quest.QuestObjective;
import com.solsatra.android.GAND.quest.QuestOperation;
import com.solsatra.android.GAND.quest.QuestReward;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android2d.events.EventHandler;
import com.solsatra.gllib.stream.PackManager;
import java.util.Vector;

/**
 * Holds the game's quest manager and its quest records, and is the game's event sink: game
 * events (id plus four values) go to the active quests. As the launcher's EventHandler it turns
 * the volume keys into the game's sound volume.
 */
public final class CatalogHolder implements EventHandler {
    /** The quest manager, made at loading step LOAD_QUEST_SYSTEM. */
    public static QuestManager questManager;
    /** The event sink (this class's one instance). */
    public static final CatalogHolder instance = new CatalogHolder();

    /**
     * Android's key codes for volume up (24) and volume down (25).
     */
    private static final int KEY_VOLUME_UP = 24;
    private static final int KEY_VOLUME_DOWN = 25;
    private static final int VOLUME_STEP = 10;
    /**
     * Static, so it is shared by every caller, and it starts switched on.
     */
    private static boolean uiEnabled = true;

    public static CatalogHolder getInstance() { return instance; }

    /** True once the quest system is loaded. */
    public static boolean isLoaded() { return questManager != null; }

    // ---------------------------------------------------------------- quests

    /** Pack of the quest records (entry 0 holds them all; layout in readQuest). */
    static final String QUEST_PACK = "/Q";

    /**
     * The quest records the quest manager runs, read from pack "/Q" (none when it is not shipped).
     * A new game triggers the quests whose goal is "quest 0 finished" (event 213 with 0).
     */
    public static BuildingData[] createBuildingData() {
        // An unshipped pack gives an empty array, so a new game then has no quests rather than
        // failing.
        if (PackManager.indexOfPack(QUEST_PACK) < 0) return new BuildingData[0];
        PackManager.open(QUEST_PACK);
        byte[] data = PackManager.readData(0);
        PackManager.close();
        // Fewer than 2 bytes cannot hold the record count. A negative count makes the next line
        // throw NegativeArraySizeException.
        if (data == null || data.length < 2) return new BuildingData[0];
        DataReader in = new DataReader(data);
        // Records follow the count back to back, and their order is kept.
        BuildingData[] quests = new BuildingData[in.readShort()];
        for (int i = 0; i < quests.length; i++) quests[i] = readQuest(in);
        return quests;
    }

    /**
     * One quest record, all values shorts: id, slot (its character, -1 none), flags (1 story,
     * 2 bypasses the story limits, 4 has a reward dialog, 8 chained, 16 keeps "ready" in the save),
     * category (0/1), priority, level, duration (s), outputType, requiredLevel; then goals,
     * requirements, stages and rewards, each a count then its entries. Goal/requirement/reward:
     * type, n, n params. Stage: actionType, subjectId, targetId, amount, slot, objective count, then
     * per objective: category (0 objective, 1 scripted operation, 2 counter), type, n, n params.
     */
    static BuildingData readQuest(DataReader in) {
        // Every field is read in record order. One read too many or too few shifts every later
        // field and every later record.
        BuildingData q = new BuildingData();
        q.id = in.readShort();
        q.slot = in.readShort();
        int flags = in.readShort();
        q.isStory = (flags & 1) != 0;
        q.bypassLimits = (flags & 2) != 0;
        q.hasReward = (flags & 4) != 0;
        q.isChained = (flags & 8) != 0;
        q.persistReady = (flags & 16) != 0;
        q.category = in.readShort();
        q.priority = in.readShort();
        q.level = in.readShort();
        q.duration = in.readShort();
        q.outputType = in.readShort();
        q.requiredLevel = in.readShort();
        q.goals = new QuestFlag[in.readShort()];
        for (int i = 0; i < q.goals.length; i++) {
            q.goals[i] = new QuestFlag();
            q.goals[i].typeId = in.readShort();
            q.goals[i].params = readParams(in, 1);
        }
        q.requirements = new QuestEvent[in.readShort()];
        for (int i = 0; i < q.requirements.length; i++) {
            q.requirements[i] = new QuestEvent();
            q.requirements[i].type = in.readShort();
            q.requirements[i].params = readParams(in, 1);
        }
        q.stages = new Quest[in.readShort()];
        for (int i = 0; i < q.stages.length; i++) {
            Quest stage = new Quest();
            // Each stage points back to the record that owns it.
            stage.level = q;
            stage.actionType = in.readShort();
            stage.subjectId = in.readShort();
            stage.targetId = in.readShort();
            stage.amount = in.readShort();
            stage.slot = in.readShort();
            stage.objectives = new Effect[in.readShort()];
            for (int j = 0; j < stage.objectives.length; j++) stage.objectives[j] = readObjective(in, stage);
            q.stages[i] = stage;
        }
        q.rules = new QuestReward[in.readShort()];
        for (int i = 0; i < q.rules.length; i++) {
            q.rules[i] = new QuestReward();
            q.rules[i].quest = q;
            q.rules[i].type = in.readShort();
            // Reward params get at least 12 slots, so indexes 0..11 always exist even when the
            // record holds fewer.
            q.rules[i].params = readParams(in, 12);
        }
        return q;
    }

    private static Effect readObjective(DataReader in, Quest stage) {
        // Category 1 is a scripted operation and 2 is a counter. Any other value, including 0 and
        // unknown ones, becomes a plain objective.
        int category = in.readShort();
        int type = in.readShort();
        int n = in.readShort();
        String format = "";
        // One 's' per parameter short, e.g. n = 3 gives "sss".
        for (int i = 0; i < n; i++) format += 's';
        if (category == 1) {
            QuestOperation op = new QuestOperation();
            op.operation = type;
            op.questState = stage;
            op.setOperands(format, in);
            return op;
        }
        if (category == 2) {
            CounterEffect counter = new CounterEffect();
            counter.type = type;
            counter.stage = stage;
            int[] p = QuestManager.parseFieldTypes(format, in);
            // A counter with no parameters gets counter id 0.
            counter.counterId = p.length > 0 ? p[0] : 0;
            return counter;
        }
        QuestObjective objective = new QuestObjective();
        objective.type = type;
        objective.quest = stage;
        objective.setParams(format, in);
        return objective;
    }

    /** n then n shorts, kept in an array of at least min entries (missing ones are 0). */
    private static int[] readParams(DataReader in, int min) {
        // For example, n = 2 with min = 12 gives {p0, p1, 0, ..., 0} of length 12, and n = 15
        // gives 15 entries. A negative n reads nothing and returns min zeros.
        int n = in.readShort();
        int[] p = new int[Math.max(n, min)];
        for (int i = 0; i < n; i++) p[i] = in.readShort();
        return p;
    }

    /** Quest record by id. */
    public static BuildingData getBuilding(int questId) { return questManager == null ? null : questManager.findById(questId); }

    /** Milestone quests are the records of type 2, in order. */
    public static BuildingData getMilestone(int index) { return questManager == null ? null : questManager.findByType(2, index); }

    /**
     * Level a quest asks for: the quest's own level when it lies between min and max, else min.
     */
    public static int getLevelFor(int questId, int min, int max) {
        BuildingData q = getBuilding(questId);
        // For example, with min = 5 and max = 10, level 7 gives 7, level 12 gives 5, and an
        // unknown quest gives 5.
        if (q == null || q.level < min || q.level > max) return min;
        return q.level;
    }

    /** Sends a game event to the active quests. */
    public void postEvent(int eventId, int a, int b, int c, int d) {
        // Events sent before the quest system is loaded are dropped, not queued.
        if (questManager == null) return;
        questManager.broadcastToActive(eventId, a, b, c, d);
    }

    /**
     * All these names route to postEvent, so they share its behaviour, including dropping events
     * before loading.
     */
    public void sendEvent(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void trackEvent(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void track(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void logEvent(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void dispatch(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void post(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void onEvent(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void setState(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void sendMessage(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }
    public void queueOperation(int eventId, int a, int b, int c, int d) { postEvent(eventId, a, b, c, d); }

    /** Tells the quest manager's listeners (quest HUD, city) about a quest: reason 4 = a quest changed. */
    public void post(int reason, BuildingData quest) {
        if (questManager != null) questManager.notifyListeners(reason, quest);
    }

    /** Quest step 162 (group 1) switches the city UI on or off; while off, no city hints are shown (StarterPack). */
    public static void setLocked(boolean enabled) { uiEnabled = enabled; }
    public boolean isEnabled() { return uiEnabled; }

    // ---------------------------------------------------------------- EventHandler (volume keys)

    public void handleEvent(int keyCode) {
        // Volume up adds 10 and volume down subtracts 10. Any other key changes nothing.
        int step = keyCode == KEY_VOLUME_UP ? VOLUME_STEP : keyCode == KEY_VOLUME_DOWN ? -VOLUME_STEP : 0;
        if (step == 0) return;
        // Music and sound effects always move by the same step.
        Analytics.setMusicVolume(Analytics.getMusicVolume() + step);
        Analytics.setSfxVolume(Analytics.getSfxVolume() + step);
    }

    public void handleSecondaryEvent(int keyCode) {
        // key released: the volume was already changed when the key went down
    }

    // ---------------------------------------------------------------- helpers

    /** Sorts a Vector in place (stable insertion sort). */
    public static void sort(Vector v, Comparer comparer) {
        // Only strictly greater elements (> 0) are shifted, so equal elements keep their order;
        // this keeps the sort stable. It costs O(n²) comparisons, and the comparer is called as
        // (earlier, x).
        for (int i = 1; i < v.size(); i++) {
            Object x = v.elementAt(i);
            int j = i - 1;
            while (j >= 0 && comparer.compare(v.elementAt(j), x) > 0) {
                v.setElementAt(v.elementAt(j), j + 1);
                j--;
            }
            v.setElementAt(x, j + 1);
        }
    }

    /** Digits [from, from + count) of a decimal number, counted from the right. */
    public static int extract(int value, int from, int count) {
        // For example, extract(123456, 2, 3) uses div = 100 and mod = 1000, so (123456 / 100) %
        // 1000 = 234. Powers beyond 10^9 overflow int, so from and count must each stay at most 9.
        // A negative value gives negative digits.
        int div = 1;
        for (int i = 0; i < from; i++) div *= 10;
        int mod = 1;
        for (int i = 0; i < count; i++) mod *= 10;
        return (value / div) % mod;
    }

    /** "a/b"; right-to-left text shows "b/a". */
    public static String formatProgress(int a, int b, boolean rtl) { return rtl ? b + "/" + a : a + "/" + b; }
    public static String formatAmount(int a, int b, boolean rtl) { return formatProgress(a, b, rtl); }
    public static String formatCount(int a, int b, boolean rtl) { return formatProgress(a, b, rtl); }
    public static String formatPrice(int a, int b, boolean rtl) { return formatProgress(a, b, rtl); }
    public static String formatPage(int a, int b, boolean rtl) { return formatProgress(a, b, rtl); }
    public static String formatCost(int a, int b, boolean rtl) { return formatProgress(a, b, rtl); }

    /** Quest record by id (quest steps that open a quest's job panel). */
    public BuildingData findData(int questId) { return getBuilding(questId); }

    /** Opens the character shop on a character and selects it; locked keeps the other entries closed. */
    public static void openCharacterInfo(int characterType, boolean locked) {
        com.solsatra.android.GAND.screens.BuildingScreen screen = com.solsatra.android.GAND.screens.BuildingScreen.getInstance();
        screen.openAt(characterType, locked, false);
        screen.selectItem(characterType, com.solsatra.android.GAND.balance.ShopManager.findIndexByItemId(1, characterType),
                new com.solsatra.android.GAND.engine.Position(0.0F, 0.0F, 0.0F));
    }

    /** The player's own city, bound when it is loaded from the save (not a visited one). */
    private static com.solsatra.android.GAND.city.CityManager homeCity;

    /**
     * The field is static, so the last city set is the one every instance sees.
     */
    public void setCity(com.solsatra.android.GAND.city.CityManager city) { homeCity = city; }

    /** The running quest of a character, which pairs it with the other character it needs (slot / getSecondType()). */
    public BuildingData findPair(int characterType) {
        return questManager == null ? null : questManager.findByTypeOrMask(characterType);
    }

    /** A lair's info over it while its characters gather (LairState): its level marks, as an upgrading building shows them. */
    public static void drawBuildingInfo(com.solsatra.android.GAND.city.CityBuilding building) {
        building.renderStorage(com.solsatra.android.GAND.balance.CityManager.getCityState());
    }

    /** Over a lair whose search is done (SearchState): its countdown bar, full, without the time label. */
    public static void drawOverlay(com.solsatra.android.GAND.city.CityBuilding building) {
        building.drawTimerBar(building.storageCount, building.storageCount, building.boostValue, null);
    }

    public static void sortItems(Vector v, Comparer comparer) { sort(v, comparer); }
    public static void openItem(int characterType, boolean locked) { openCharacterInfo(characterType, locked); }
}
