/*
 * A debug page that flips engine and city display flags, sets the profiler's time scale, starts
 * Facebook and profile refreshes, and lets the tester hand the enemy AI to a chosen city entry.
 * onEnter fills the fixed captions and selects entry 0. Each command in onCommand then changes a
 * global flag or static field and calls refreshToggles, so the On/Off texts and counters are
 * re-read from that state. The Facebook refresh chains FacebookRefreshCallback into
 * FriendRefreshCallback, and the profile refresh uses StandardProfileCallback; those callbacks
 * close the loading layer opened here. The entry picker lives in static fields, so it persists
 * between openings of the page.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.EnemyAi;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.social.DmkOnline;
public final class FacebookDebugPage extends GUILayer {
    /**
     * Picker index moved by commands 41 and 43 and kept in 0..35. onEnter does not reset it, so
     * after reopening it can differ from selectedEntry, which onEnter resets to index 0.
     */
    private static int entryIndex;
    /**
     * Holds the last non-null result of findBuildingByType. A lookup that returns null leaves it
     * unchanged, so command 42 can act on an earlier entry while the label reads NULL.
     */
    private static Pedestrian selectedEntry;
    /**
     * Set to true when command 42 hands the AI over; nothing on this page sets it back to false.
     */
    public static boolean overrideActive = false;

    FacebookDebugPage(int i, short[][] sArr) {
        super(i, sArr);
    }

    public static FacebookDebugPage getInstance() {
        // The page is registered with ScreenManager as layer 71, and the cast relies on that layer
        // being built as this type.
        return (FacebookDebugPage) ScreenManager.getLayer(71);
    }

    /**
     * Re-reads every flag into its button text and applies fixed visibility. Each command that
     * changes state calls this so the texts match the new values.
     */
    private void refreshToggles() {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        getComponent(28).setText(city.showGrid ? "On" : "Off");
        getComponent(30).setText(Log2.showDropInfo ? "On" : "Off");
        getComponent(22).setText(Log2.showDiagnostics ? "On" : "Off");
        getComponent(10).setText(Log2.showProfiler ? "On" : "Off");
        getComponent(13).setText(Log2.showFps ? "On" : "Off");
        // These rows and labels are hidden whatever the flags say. Label 5 is set again below from
        // doProfiling, and that later call decides its visibility.
        getComponent(12).setVisible(false);
        getComponent(14).setVisible(false);
        getTextLabel(4).setVisible(false);
        getComponent(11).setVisible(false);
        getTextLabel(5).setVisible(false);
        getComponent(10).setVisible(false);
        getComponent(2).setVisible(false);
        getComponent(6).setVisible(false);
        // The full-width-time row (label 9 with buttons 7 and 3) appears only while doProfiling is
        // on.
        getTextLabel(9).setVisible(Log2.doProfiling);
        getComponent(7).setVisible(Log2.doProfiling);
        getComponent(3).setVisible(Log2.doProfiling);
        getTextLabel(5).setVisible(Log2.doProfiling);
        getComponent(34).setText(Browser.forceGlAds ? "On" : "Off");
        getComponent(35).setText(Log2.drawBoundingBoxes ? "On" : "Off");
        CityManager cityOrPending = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        // With no current or pending city, both counts fall back to 0, so label 26 shows 0.
        int countActivePedestrians = cityOrPending != null ? cityOrPending.countActivePedestrians() : 0;
        int countPlaced = cityOrPending != null ? cityOrPending.countPlaced() : 0;
        getTextLabel(26).setIntText(countPlaced + countActivePedestrians);
        int i = CityManager.pedestrianDrawCount;
        int i2 = CityManager.unitDrawCount;
        int i3 = CityManager.otherDrawCount;
        // Shows the total draw count with its split. For example, 5 pedestrian, 3 unit and 2 other
        // draws render as "10 (5P +3B +2)".
        getTextLabel(27).setTextOnly((i + i2 + i3) + " (" + i + "P +" + i2 + "B +" + i3 + ")");
    }

    @Override
    public final void onCommand(int i) {
        // Starts true and becomes false when the flag being read is already set, so z ends up as
        // the negated flag in cases 28, 34 and 35.
        boolean z = true;
        Log2.debug("GUIFacebookLogin - Input! : " + i);
        switch (i) {
            case 3:
                Analytics.playSound(35);
                // Grows in steps of 10,000,000 with no upper bound.
                Log2.profilerFullWidthTime += 10000000;
                refreshToggles();
                return;
            case 7:
                Analytics.playSound(35);
                Log2.profilerFullWidthTime -= 10000000;
                // The value never drops below one step: 10,000,000 minus 10,000,000 gives 0, which
                // is reset to 10,000,000.
                if (Log2.profilerFullWidthTime <= 0) {
                    Log2.profilerFullWidthTime = 10000000;
                }
                refreshToggles();
                return;
            case 10:
                Analytics.playSound(35);
                Log2.showProfiler = !Log2.showProfiler;
                refreshToggles();
                return;
            case 11:
                Analytics.playSound(35);
                Log2.doProfiling = !Log2.doProfiling;
                refreshToggles();
                return;
            case 12:
                Analytics.playSound(35);
                Log2.showProfilerTags = !Log2.showProfilerTags;
                refreshToggles();
                return;
            case 13:
                // Unlike the other toggles this plays no sound. It also shows or hides label 19 on
                // the game menu (layer 1) to match.
                Log2.showFps = !Log2.showFps;
                ((GameMenuScreen) ScreenManager.getLayer(1)).getTextLabel(19).setVisible(Log2.showFps);
                refreshToggles();
                return;
            case 14:
                Analytics.playSound(35);
                Log2.profilingMode = !Log2.profilingMode;
                refreshToggles();
                return;
            case 22:
                Analytics.playSound(35);
                Log2.showDiagnostics = !Log2.showDiagnostics;
                refreshToggles();
                return;
            case 28:
                Analytics.playSound(35);
                CityManager currentCity = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (currentCity.showGrid) {
                    z = false;
                }
                currentCity.showGrid = z;
                refreshToggles();
                return;
            case 29:
                // No state on this page changes, so refreshToggles is skipped; the same holds for
                // command 36.
                Bonuses.showWish(1);
                return;
            case 30:
                Analytics.playSound(35);
                Log2.showDropInfo = !Log2.showDropInfo;
                refreshToggles();
                return;
            case 34:
                if (Browser.forceGlAds) {
                    z = false;
                }
                Browser.forceGlAds = z;
                refreshToggles();
                return;
            case 35:
                if (Log2.drawBoundingBoxes) {
                    z = false;
                }
                Log2.drawBoundingBoxes = z;
                refreshToggles();
                return;
            case 36:
                Bonuses.showJoyDaily(1);
                return;
            case 37:
                // The loading layer stays up until the callback chain closes it.
                // FacebookRefreshCallback replaces it with a second one before the friends
                // refresh.
                LoadingLayer.showWithText("Refreshing all Facebook data (including list of playing friends)", false);
                DmkOnline.refreshFacebookData(new FacebookRefreshCallback(this));
                return;
            case 40:
                // StandardProfileCallback closes this loading layer on both success and error.
                LoadingLayer.showWithText("Refreshing the Standard Profile of this user", false);
                DmkOnline.refreshStandardProfile(new StandardProfileCallback(this));
                return;
            case 41:
                // Moves down one index, clamped at 0 (0 stays 0), then looks up that index in the
                // current or pending city.
                entryIndex--;
                if (entryIndex < 0) {
                    entryIndex = 0;
                }
                Pedestrian findBuildingByType = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().findBuildingByType(entryIndex);
                if (findBuildingByType != null) {
                    selectedEntry = findBuildingByType;
                    getComponent(42).setText(entryIndex + ":" + selectedEntry.getDisplayName());
                    return;
                }
                getComponent(42).setText(entryIndex + ":NULL");
                return;
            case 42:
                // Moves the AI over to the selected character and restarts it
                if (selectedEntry == null) {
                    return;
                }
                // The old owner's brain is cleared before defaultWorld is reassigned, because
                // after the assignment the old reference is gone.
                if (EnemyAi.defaultWorld != null) {
                    ((EnemyAi) EnemyAi.defaultWorld.brain).clear();
                }
                // selectedEntry is non-null here; the command does nothing when no entry was found
                // from onEnter onward.
                EnemyAi.defaultWorld = selectedEntry;
                overrideActive = true;
                // The brain is read from the new defaultWorld, so the assignment must come first.
                EnemyAi enemyAi = (EnemyAi) EnemyAi.defaultWorld.brain;
                enemyAi.state = 8;
                enemyAi.resetTimer(true);
                enemyAi.animFrame = 40;
                enemyAi.world.setDelay(100);
                return;
            case 43:
                entryIndex++;
                // Clamped at 35, so the picker stops at the end instead of wrapping, unlike the
                // item picker in SceneDebugPage.
                if (entryIndex > 35) {
                    entryIndex = 35;
                }
                Pedestrian findBuildingByType2 = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().findBuildingByType(entryIndex);
                if (findBuildingByType2 != null) {
                    selectedEntry = findBuildingByType2;
                    getComponent(42).setText(entryIndex + ":" + selectedEntry.getDisplayName());
                    return;
                }
                getComponent(42).setText(entryIndex + ":NULL");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        // Needs a current or pending city, because the result of getCityOrPending is used
        // directly. The selection goes back to index 0 on each entry.
        selectedEntry = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().findBuildingByType(0);
        getTextLabel(1).setTextOnly("DEBUG");
        getTextLabel(25).setTextOnly("ShowFPS");
        getTextLabel(23).setTextOnly("Diagnostics");
        getTextLabel(15).setTextOnly("Do Profiling");
        getTextLabel(8).setTextOnly("Top Profiler Tag");
        getTextLabel(16).setTextOnly("Profiling mode");
        getTextLabel(9).setTextOnly("Full width time");
        getTextLabel(24).setTextOnly("Show Grid");
        getTextLabel(17).setTextOnly("Show Profiler");
        getTextLabel(21).setTextOnly("Show Pofiler Tags");
        getTextLabel(18).setTextOnly("Show Drop Info");
        getTextLabel(31).setTextOnly("Force GLAds");
        getTextLabel(32).setTextOnly("Draw Bounding Boxes");
        getTextLabel(38).setTextOnly("Refresh Friends");
        getComponent(37).setText("GO");
        getTextLabel(39).setTextOnly("Refresh Profile");
        getComponent(40).setText("GO");
        getTextLabel(33).setTextOnly("Joy Daily");
        getComponent(36).setText("Show");
        getTextLabel(19).setTextOnly("Magic/sec");
        getComponent(29).setText("Wish");
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        // Label 20 shows the city's total production. It is read once on entry and is not updated
        // by refreshToggles.
        getTextLabel(20).setTextOnly("" + city.getTotalProduction());
        // Toggle texts and counters are filled last so they show the flags as they are when the
        // page opens.
        refreshToggles();
    }
}
