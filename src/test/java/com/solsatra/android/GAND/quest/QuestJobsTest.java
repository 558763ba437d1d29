/*
 * Drives the game through its public entry points and checks quests, achievements, the daily
 * reward strip and milestones against the state they change. Every test first calls city(), which
 * enters the city once and keeps that GameRun in a static field, so later tests see the inventory,
 * quests and buildings left by earlier ones. The helpers send input as a player would: back keys,
 * taps at a component's on-screen centre, and multi-step drags. Between steps the tests advance
 * frames with run.frames or wait on a condition with run.until. Each test closes the dialogs it
 * opened so the next one starts with an idle screen stack.
 */
package com.solsatra.android.GAND.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.MilestoneList;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

/**
 * Jobs 7 (quests: objectives, rewards, tutorial steps) and 9 (achievements, milestones; the daily reward strip's
 * rules) from the city, then the rules they rest on. The quest pack is assets-src/quests.txt: quest 1 shows tutorial step 3 and ends when
 * its text is tapped away, quest 2 asks to buy and place attraction 1, quest 5 to collect there twice.
 * The tests share one city, entered by the first (entering costs ~10 s, and the sandbox keeps the game's statics
 * from one entry to the next), and run in name order: the quest job first, on a new game.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestJobsTest {
    /**
     * Resource ids passed to Inventory.getResourceAmount and setResourceAmount.
     */
    private static final int MAGIC = 1, GEMS = 2;
    /**
     * Layer ids passed to ScreenManager.getLayer; shown() tests whether that layer is active.
     */
    private static final int GAME_MENU = 1, REWARD_DIALOG = 21, GIFT_POPUP = 65, CASH_SHOP = 79, DAILY_REWARD = 89,
            GIFT_RECEIVED = 91, ACHIEVEMENT_ROWS = 125, ACHIEVEMENT_LIST = 135, ACHIEVEMENT_DETAIL = 145;
    /** The cash shop's close button. */
    private static final int SHOP_CLOSE = 4;
    /** The daily reward strip's claim button of the second day of a row (LevelInfoScreen). */
    private static final int DAY_1_CLAIM = 21;
    /** Achievement group of the magic held (Inventory raises it); balance table 36 asks 50 and pays 20 magic. */
    private static final int MAGIC_HELD = 7;

    /**
     * Shared by every test and created only once, by city(), so state carries over from one test
     * to the next in name order.
     */
    private static GameRun run;

    /**
     * Enters the city on the first call and returns the same run afterwards, so any test run alone
     * still finds the city entered.
     */
    private static GameRun city() {
        if (run == null) {
            run = GameRun.inCity();
        }
        return run;
    }

    private static boolean shown(int layer) {
        return ScreenManager.getLayer(layer).active;
    }

    private static BuildingData quest(int id) {
        return CatalogHolder.questManager.findById(id);
    }

    /**
     * True while quest id is in the manager's active list; a completed quest whose successor waits
     * for a dialog leaves that successor inactive.
     */
    private static boolean active(int id) {
        return CatalogHolder.questManager.activeQuests.contains(quest(id));
    }

    /** Closes the top dialog with the back key, as the player does. */
    private static void back(int layer) {
        run.key(KeyEvent.KEYCODE_BACK);
        // Fails the test if the layer is still active when run.until gives up at its bound of 30.
        assertTrue(run.until(() -> !shown(layer), 30));
    }

    /** Drags a finger across the view, as the player scrolls a list. */
    private static void drag(int x0, int y0, int x1, int y1) {
        // One down time is shared by every event of the gesture, so the view treats down, moves
        // and up as a single drag.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0, t);
        run.frames(2);
        // Eight interpolated moves with a frame after each: from y 650 to 150, k = 1 gives 650 -
        // 500/8 = 588 (integer division), k = 8 lands exactly on 150.
        for (int k = 1; k <= 8; k++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 8, y0 + (y1 - y0) * k / 8, t);
            run.frames(1);
        }
        touch(MotionEvent.ACTION_UP, x1, y1, t);
        // The frames after the release give the list time to finish scrolling before the caller
        // taps a row.
        run.frames(20);
    }

    /**
     * Converts game coordinates to view pixels with Canvas.scaleX/scaleY and
     * translateX/translateY, so callers use the 1280 by 720 game space.
     */
    private static void touch(int action, int x, int y, long downTime) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                x * Canvas.scaleX + Canvas.translateX, y * Canvas.scaleY + Canvas.translateY, 0));
    }

    /** Taps an element of a layer at its centre (its rectangle on screen: left, top, right, bottom). */
    private static void tap(GUILayer layer, int element) {
        // getRectOnGui fills left, top, right, bottom offset by the layer's position; for {100,
        // 200, 300, 260} the tap lands at (200, 230).
        int[] r = new int[4];
        layer.getComponent(element).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /** Job 7: a new game's first quest shows its tutorial step; reading it ends the quest, whose reward is paid. */
    @Test
    public void job07QuestShowsItsTutorialStepPaysItsRewardAndStartsTheNext() {
        city();
        assertTrue("quest 1's scripted tutorial step", run.until(() -> TutorialScreen.getInstance().active, 150));
        assertTrue(active(1));
        assertEquals(3, TutorialScreen.getInstance().step);
        // Balances are read before the quest ends so the payout can be checked as an exact
        // difference.
        int magic = Inventory.getResourceAmount(MAGIC), gems = Inventory.getResourceAmount(GEMS);
        // The reward is read here so the later checks compare against the amounts that were
        // actually paid, bonus included.
        QuestReward reward = quest(1).getRule(0);

        // Centre of the 1280 by 720 screen; this first tap comes too early and must leave the
        // tutorial open.
        run.tap(640, 360);
        assertTrue("a tap before the text was shown half a second is ignored", TutorialScreen.getInstance().active);
        // Waiting 20 frames gets past the half-second guard, so the second tap closes the text and
        // completes quest 1.
        run.frames(20);
        run.tap(640, 360);
        assertTrue(run.until(() -> shown(REWARD_DIALOG), 60));
        assertTrue(quest(1).completed);
        assertFalse(TutorialScreen.getInstance().active);
        // The record's 50 magic and 10 gems, with the joy tier's quest bonus (balance table 62) on top.
        assertTrue(reward.getRewardA() >= 50 && reward.getRewardB() >= 10);
        assertEquals(magic + reward.getRewardA(), Inventory.getResourceAmount(MAGIC));
        assertEquals(gems + reward.getRewardB(), Inventory.getResourceAmount(GEMS));
        assertFalse("the next quest waits for the dialog", active(2));

        // Quest 2's goal is only met after the reward dialog closes, matching the inactive check
        // just above.
        back(REWARD_DIALOG);
        assertTrue("quest 2's goal, quest 1 finished, is met", quest(2).goals[0].done);
        assertFalse("quests waiting for unfinished ones are not", quest(3).goals[0].done || quest(604).goals[0].done);
    }

    /** Job 9: the quest reward raised the magic held: its achievement is announced, listed and claimed once. */
    @Test
    public void job09AchievementIsAnnouncedListedAndClaimedOnce() {
        city();
        TaskTracker tracker = TaskTracker.get();
        // Value 1 means completed and waiting to be claimed; after a claim it becomes 3.
        assertEquals("completed, to claim", 1, tracker.findEntryValue(MAGIC_HELD, 0));
        assertTrue("the achievement's notice", run.until(() -> shown(ACHIEVEMENT_DETAIL), 60));
        back(ACHIEVEMENT_DETAIL);

        tap(ScreenManager.getLayer(GAME_MENU), 1);
        assertTrue("the achievement list", run.until(() -> shown(ACHIEVEMENT_LIST), 30));
        int magic = Inventory.getResourceAmount(MAGIC);
        // The player drags the list up to row 7 and taps its claim button (element 8 of the row).
        GUILayer rows = ScreenManager.getLayer(ACHIEVEMENT_ROWS);
        drag(1000, 650, 1000, 150);
        // Id 7 * 20 + 8 = 148: row 7's claim button, with 20 ids per row. The drag above brings
        // that row into view.
        tap(rows, MAGIC_HELD * 20 + 8);
        assertEquals(magic + 20, Inventory.getResourceAmount(MAGIC));
        assertEquals("claimed", 3, tracker.findEntryValue(MAGIC_HELD, 0));
        assertTrue(shown(GIFT_RECEIVED));
        // A second tap on the same button must pay nothing, because the entry is already claimed.
        tap(rows, MAGIC_HELD * 20 + 8);
        assertEquals("paid once", magic + 20, Inventory.getResourceAmount(MAGIC));
        back(GIFT_RECEIVED);
        back(ACHIEVEMENT_LIST);
    }

    /** Objectives count only the events they name, up to their target; a finished quest starts the one after it. */
    @Test
    public void rules07QuestObjectives() {
        city();
        assertTrue("quest 2 starts once no dialog is up", run.until(() -> active(2), 60));
        // Stage 1's active objective is read now; stage 0 passes without one, as the comment on
        // quest 5 notes.
        QuestObjective bought = quest(2).stages[1].findActiveTask();
        // CityManager.finishPlacement's event for a bought and placed attraction.
        CatalogHolder.instance.sendEvent(121, 2, 0, -1, -1);
        run.frames(5);
        // The event above named attraction 2, so the objective for attraction 1 stays at 0.
        assertEquals("another attraction does not count", 0, bought.getProgress());
        // Attraction 1 bought from the store's card (LevelInfoPanel command 5), its placement confirmed (DragState 0).
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        // Area 0, attraction 1: the same pair later passed to findBuildingById(0, 1).
        city.placeBuilding(0, 1, 0, 0, false, false);
        run.frames(5);
        city.finishPlacement();
        assertTrue(run.until(() -> shown(REWARD_DIALOG), 60));
        assertTrue(quest(2).completed);
        back(REWARD_DIALOG);
        assertTrue(run.until(() -> active(5), 60));
        run.frames(5); // its opening stage (no objective) passes on the next frame

        // Production collected (CityBuilding.collectProduced), twice at attraction 1; the city hall's doesn't count.
        QuestObjective collected = quest(5).stages[1].findActiveTask();
        // Id 0 in area 0 is the city hall; its collection must not advance the objective.
        CityBuilding hall = city.findBuildingById(0, 0), placed = city.findBuildingById(0, 1);
        hall.collectProduced();
        placed.collectProduced();
        run.frames(5);
        // Only the placed attraction's single collection counted, so progress is 1 of 2.
        assertEquals(1, collected.getProgress());
        assertFalse(quest(5).completed);
        placed.collectProduced();
        // Two more collections would make 3, but progress stops at the target of 2.
        placed.collectProduced();
        assertEquals("capped at the target", 2, collected.getProgress());
        assertTrue(run.until(() -> shown(REWARD_DIALOG), 60));
        back(REWARD_DIALOG);
    }

    /** Achievements: an unfinished one can't be claimed; reaching its target completes it; its reward comes once. */
    @Test
    public void rules09Achievements() {
        city();
        TaskTracker tracker = TaskTracker.get();
        int group = 8, magic = Inventory.getResourceAmount(MAGIC);
        // claim returns -1 and pays nothing while the entry is not completed.
        assertEquals(-1, tracker.claim(group));
        assertEquals(magic, Inventory.getResourceAmount(MAGIC));
        tracker.advance(group, 1);
        assertEquals(1, tracker.findEntryValue(group, 0));
        // Asking for a lower value leaves the level at 1, as the next assertion checks.
        tracker.advanceTo(group, 0);
        assertEquals("never lowered", 1, tracker.getLevelOf(group));
        // The first valid claim pays 20 magic; the claim after it returns -1 and pays nothing
        // more.
        tracker.claim(group);
        assertEquals(magic + 20, Inventory.getResourceAmount(MAGIC));
        assertEquals(-1, tracker.claim(group));
        assertEquals(magic + 20, Inventory.getResourceAmount(MAGIC));
        run.frames(5);
        // Each claim can open a gift or achievement notice; closing them all leaves the stack idle
        // for the following tests.
        while (shown(GIFT_RECEIVED) || shown(ACHIEVEMENT_DETAIL)) {
            back(shown(GIFT_RECEIVED) ? GIFT_RECEIVED : ACHIEVEMENT_DETAIL);
        }
    }

    /**
     * The daily reward: a day missed in between can be claimed the day after for gems (balance table 28); with too
     * few gems nothing is given and the day stays claimable.
     */
    @Test
    public void rules09DailyRewardMissedDay() {
        city();
        // Today is day 2 and day 0 was the last claimed, so day 1 was missed. Clearing nextDay and
        // previousDay makes advance() work out both again.
        DailyRewardManager.currentDay = 2;
        DailyRewardManager.lastDay = 0;
        DailyRewardManager.nextDay = -1;
        DailyRewardManager.previousDay = -1;
        DailyRewardManager.advance();
        assertTrue(shown(DAILY_REWARD));
        assertEquals("yesterday is claimable", 1, DailyRewardManager.nextDay);
        assertEquals(0, DailyRewardManager.getRewardType(1));
        assertEquals(75, DailyRewardManager.getRewardCount(1));
        assertEquals(1, DailyRewardManager.getRewardValue(1));

        // With no gems the paid claim of day 1 must fail and open the cash shop instead.
        Inventory.setResourceAmount(GEMS, 0);
        tap(ScreenManager.getLayer(DAILY_REWARD), DAY_1_CLAIM);
        assertEquals("not paid: still claimable", 1, DailyRewardManager.nextDay);
        assertFalse(shown(GIFT_POPUP));
        assertTrue("the cash shop is offered", shown(CASH_SHOP));

        // The player leaves the cash shop: its close button, fired the way a tap reaches it (in the placeholder
        // layout a tap at the button's place does not reach it).
        ShopState shop = ShopState.getInstance();
        // The shop must be idle before it takes commands, or the close command could be lost
        // during its opening.
        assertTrue(run.until(shop::isIdle, 60));
        shop.onCommand(SHOP_CLOSE);
        run.frames(10);
        assertFalse(shop.active);
        Inventory.setResourceAmount(GEMS, 5);
        tap(ScreenManager.getLayer(DAILY_REWARD), DAY_1_CLAIM);
        // The claim costs one gem (5 to 4), clears nextDay and records day 1 as the last claimed.
        assertEquals(4, Inventory.getResourceAmount(GEMS));
        assertEquals(-1, DailyRewardManager.nextDay);
        assertEquals(1, DailyRewardManager.lastDay);
        assertTrue(shown(GIFT_POPUP));
    }

    /** Places an attraction as the store's placement confirms it (CityManager.finishPlacement). */
    private static void place(CityManager city, int attraction) {
        // a placement ends while a dialog is up
        for (int n = 0; n < 5 && !ScreenManager.isStackIdle(); n++) {
            // Backs out one dialog per try, at most five, with 15 frames for each to close.
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }
        city.placeBuilding(0, attraction, 0, 0, false, false);
        // finishPlacement sends the placement event that quest objectives and milestone checks
        // react to.
        city.finishPlacement();
        run.frames(5);
    }

    /**
     * Milestones (balance table 35): once a character lives in the city, each attraction placed checks the next one;
     * milestone 1 asks attraction 1 built, milestone 2 attraction 5 at level 3, which the city doesn't have.
     */
    @Test
    public void rules09Milestones() {
        city();
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        MilestoneList milestones = DmkOnline.getMilestones();
        // Quest 2's attraction 1 may still be under construction; the wait is up to 400.
        assertTrue("attraction 1 (quest 2's) is built", run.until(() -> city.isFinished(0, 1), 400));
        place(city, 2);
        // A placement with no character in the city checks no milestone.
        assertEquals("no character in the city yet: nothing is checked", 0, milestones.completedCount);

        // A character bought in the store arrives (CityManager.addCharacters).
        city.addCharacters(false, 1);
        // The queue's size is taken first so only the action added by milestone 1 is counted.
        int actions = milestones.actions.size();
        place(city, 3);
        assertEquals("milestone 1", 1, milestones.completedCount);
        assertEquals("its action is queued for the server", actions + 1, milestones.actions.size());
        place(city, 4);
        assertEquals("milestone 2 is not met", 1, milestones.completedCount);
    }

    /** A building above the level a milestone asks meets it too: attraction 5 past level 3 meets milestone 2. */
    @Test
    public void rules10MilestoneAboveItsLevel() {
        city();
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        MilestoneList milestones = DmkOnline.getMilestones();
        // A baseline, because milestones completed by the previous test stay counted.
        int done = milestones.completedCount;
        place(city, 5);
        assertEquals("attraction 5 at level 1: milestone 2 is not met", done, milestones.completedCount);
        // Three upgrades ask player levels and hours of the clock that a run doesn't reach: the level is set directly.
        city.findBuildingById(0, 5).setLevel(3);
        // Another placement makes the milestones be checked again, now with attraction 5's raised
        // level.
        place(city, 2);
        assertEquals("at level 4, past the 3 it asks, milestone 2 is met", done + 1, milestones.completedCount);
    }
}
