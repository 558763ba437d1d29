package com.solsatra.android.GAND.GloftDMKP;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Comparer;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android2d.events.EventHandler;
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

    private static final int KEY_VOLUME_UP = 24;
    private static final int KEY_VOLUME_DOWN = 25;
    private static final int VOLUME_STEP = 10;
    private static boolean locked;

    public static CatalogHolder getInstance() { return instance; }

    /** True once the quest system is loaded. */
    public static boolean isLoaded() { return questManager != null; }

    // ---------------------------------------------------------------- quests

    /**
     * The quest records the quest manager runs. The quest content is data the game does not ship
     * yet, so a new game starts with no quest records.
     */
    public static BuildingData[] createBuildingData() { return new BuildingData[0]; }

    /** Quest record by id. */
    public static BuildingData getBuilding(int questId) { return questManager == null ? null : questManager.findById(questId); }

    /** Milestone quests are the records of type 2, in order. */
    public static BuildingData getMilestone(int index) { return questManager == null ? null : questManager.findByType(2, index); }

    /**
     * Level a quest asks for: the quest's own level when it lies between min and max, else min.
     */
    public static int getLevelFor(int questId, int min, int max) {
        BuildingData q = getBuilding(questId);
        if (q == null || q.level < min || q.level > max) return min;
        return q.level;
    }

    /** Sends a game event to the active quests. */
    public void postEvent(int eventId, int a, int b, int c, int d) {
        if (locked || questManager == null) return;
        questManager.broadcastToActive(eventId, a, b, c, d);
    }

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

    /** While locked (a cutscene or a visit), game events do not reach the quests. */
    public static void setLocked(boolean value) { locked = value; }
    public boolean isEnabled() { return !locked && questManager != null; }

    // ---------------------------------------------------------------- EventHandler (volume keys)

    public void handleEvent(int keyCode) {
        int step = keyCode == KEY_VOLUME_UP ? VOLUME_STEP : keyCode == KEY_VOLUME_DOWN ? -VOLUME_STEP : 0;
        if (step == 0) return;
        Analytics.setMusicVolume(Analytics.getMusicVolume() + step);
        Analytics.setSfxVolume(Analytics.getSfxVolume() + step);
    }

    public void handleSecondaryEvent(int keyCode) {
        // key released: the volume was already changed when the key went down
    }

    // ---------------------------------------------------------------- helpers

    /** Sorts a Vector in place (stable insertion sort). */
    public static void sort(Vector v, Comparer comparer) {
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
}
