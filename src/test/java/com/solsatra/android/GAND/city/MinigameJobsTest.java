/*
 * Drives the game under Robolectric the way a player would, on a 1280x720 landscape screen. From a
 * new game it clears the opening dialogs, plays the quest chain to its first villain and opens and
 * closes the options bar. Then, for each row of a table, it taps a villain, plays that minigame to
 * a win or lets it lose, and checks that the result screen leads back to the city. Touches and
 * drags go through the current Canvas view, in game coordinates mapped by Canvas's static scale
 * and offset. Waits poll run.until with a bound, and the helpers share the current city,
 * ScreenManager's layers and static screen instances.
 */
package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.LevelInfoPanel;
import com.solsatra.android.GAND.screens.MinigameLoseScreen;
import com.solsatra.android.GAND.screens.MinigameRewardScreen;
import com.solsatra.android.GAND.screens.MinigameWinScreen;
import com.solsatra.android.GAND.screens.PauseMenuLayer;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The minigames (issue 10, job 10), run from a new game the way a player reaches them; VillainJobTest uses its helpers. */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MinigameJobsTest {
    /**
     * Job 10: the quest chain brings a villain; the player taps it and its minigame starts; the player plays it to a
     * win, then, with the next villain of that kind, lets it run out to a loss; the result screen shows and its button
     * brings the player back to the city. Then the same with the villains of each other kind that the chain brings.
     */
    @Test
    public void minigames() {
        // Every later step reaches the game through this run: frames, taps, keys and polling.
        GameRun run = GameRun.inCity();
        CityManager city = closeScreens(run);
        Pedestrian villain = questVillain(run, city);
        openAndCloseOptions(run);
        // the minigame (character type) and the outcome, in the order play brings them: quest 6 brings villain 0, the
        // boss timer sends it back; quests 8 to 10 bring villains 1, 2 and 3 once the attraction's production is
        // collected again; then the boss timer sends back the kinds played
        int[][] plays = {{29, 1}, {29, 0}, {24, 1}, {28, 1}, {25, 1}, {24, 0}, {28, 0}, {25, 0}};
        // Row 0 {29,1} uses the villain from questVillain. Row 1 {29,0} is a loss, so bossVillain
        // is used. Rows 2 to 4 are wins after row 0, so production is collected and the chain's
        // next villain is awaited. Row 7 {25,0} calls villain 3 in directly.
        for (int i = 0; i < plays.length; i++) {
            int type = plays[i][0];
            boolean win = plays[i][1] == 1;
            // The win test comes first, so the direct spawn for 25 is reached only for its loss,
            // row 7; row 4, a win of 25, comes from the quest chain.
            if (i > 0 && win) {
                collect(run, city);
                assertTrue("the quest chain brings villain " + type, run.until(() -> findVillain(city) != null, 150));
                villain = findVillain(city);
            } else if (type == 25) {
                // The boss timer sends minigame 25's slot back as villain 0 (minigame 29): the game offers no path to
                // a second villain 3, so it is called in directly
                villain = city.spawnVillain(3);
            } else if (!win) {
                villain = bossVillain(run, city, type);
            }
            // characterType has to equal the minigame number, since the table pairs each row with
            // the villain kind that starts that minigame.
            assertEquals("the villain of minigame " + type + " arrives", type, villain.characterType);
            tapVillain(run, city, villain);
            assertEquals("tapping the villain starts its minigame", type, city.currentMinigame);
            GUILayer result = play(run, city, type, win);
            // The bound of 600 covers a loss, where the test sends no input and the minigame has
            // to run out by itself.
            assertTrue("minigame " + type + " ends with its result screen (won " + win + ")",
                    run.until(() -> result.active, 600));
            assertEquals("the result screen shows the outcome", win, won(result));
            closeResult(run, result);
            assertEquals("back in the city", 0, city.state);
            assertEquals("no minigame runs", -1, city.currentMinigame);
            // Both camera flags have to be back on after the minigame for the next row's map drags
            // to work.
            assertTrue("the city can be panned and zoomed again", Camera.canScrollX && Camera.canZoom);
        }
    }

    /**
     * The player opens the options bar with the HUD's menu button and closes it again (a minigame's HUD may open it
     * too): the city goes on, so the quest chain still brings its villains, and the sound effects that the bar
     * silenced while it was up are on again.
     */
    static void openAndCloseOptions(GameRun run) {
        // The bar is a static instance, so its active flag can be polled across frames.
        PauseMenuLayer bar = PauseMenuLayer.getInstance();
        assertTrue("a new game's sound is on", Analytics.isSoundEnabled());
        // Element 0 of layer 1 is tapped only once it has stopped moving, so the tap lands where
        // the button rests.
        settled(run, ScreenManager.getLayer(1), 0);
        run.tapElement(ScreenManager.getLayer(1), 0);
        assertTrue("the HUD's menu button opens the options bar", run.until(() -> bar.active, 30));
        settled(run, bar, 4);
        run.tapElement(bar, 4);
        assertTrue("its close button closes it", run.until(() -> !bar.active, 30));
        // The sound check comes after the bar has closed, because the bar silences effects while
        // it is up.
        assertTrue("the sound is on again", Analytics.isSoundEnabled());
    }

    /** The player collects the attraction's production once more: it is done an hour later, and a tap on it collects it. */
    static void collect(GameRun run, CityManager city) {
        // The attraction placed in questVillain, looked up again each time; its state is polled
        // below.
        CityBuilding built = city.findBuildingById(0, 1);
        // One hour of game time, enough for the production to finish.
        passTime(run, 3600000L);
        assertTrue("its production is done", run.until(() -> built.state instanceof QueueWaitState, 300));
        // a tap that lands on a character passing over it is repeated
        for (int i = 0; i < 6 && built.state instanceof QueueWaitState; i++) {
            int[] p = onScreen(run, city, built);
            run.tap(p[0], p[1]);
            run.frames(10);
            closeDialogs(run);
        }
        assertFalse("its production is collected", built.state instanceof QueueWaitState);
    }

    /**
     * The villain of that minigame that the boss timer sends back a day later: it picks among the kinds played at
     * random, so the player lets any other go (it leaves after its two hours) and waits for the next.
     */
    static Pedestrian bossVillain(GameRun run, CityManager city, int type) {
        // Up to 20 rounds. Each passes 27 hours for the timer; a villain of another kind is let go
        // with 3 more hours, so one miss costs 30 hours of game time.
        for (int i = 0; i < 20; i++) {
            passTime(run, 27 * 3600000L);
            // A bound of 30 is enough here because passTime has already run frames and closed
            // dialogs.
            assertTrue("the boss timer sends a villain back", run.until(() -> findVillain(city) != null, 30));
            if (findVillain(city).characterType == type) {
                return findVillain(city);
            }
            passTime(run, 3 * 3600000L);
        }
        throw new AssertionError("the boss timer never sends villain " + type + " back");
    }

    /**
     * A new game's quest chain (assets-src/quests.txt) played on from closeScreens to its villain: quest 2's
     * attraction is bought in the store and placed, quest 5's production there is collected twice, and quest 6 brings
     * villain kind 0 (minigame 29).
     */
    static Pedestrian questVillain(GameRun run, CityManager city) {
        // The store button is tapped up to 3 times, 30 frames apart, since a tap can land while
        // the HUD is still moving.
        for (int i = 0; i < 3 && !StorePanel.getInstance().active; i++) {
            settled(run, QuickHud.getInstance(), 12);
            run.tapElement(QuickHud.getInstance(), 12);
            run.frames(30);
        }
        assertTrue("the HUD's store button opens the store", run.until(() -> StorePanel.getInstance().active
                && StorePanel.getInstance().isIdle(), 100));
        // The buy button of the second card, attraction 1's (quest 2 unlocks it), fired as its tap reaches it: the
        // placeholder card lays its buy button out where no tap reaches it (issue 15)
        LevelInfoPanel card = (LevelInfoPanel) StorePanel.getInstance().getCurrentList().getLayer(1);
        // Both calls use command 5 and run in this order; the 10 frames after them let the
        // purchase start the placement.
        card.onCommandExtra(5);
        card.onCommand(5);
        run.frames(10);
        CityBuilding built = city.getBuilding();
        assertNotNull("buying it starts its placement", built);
        drag(run, 1000, 600, 400, 400); // the placement HUD beside the building comes into view
        // Element 2 of the edit HUD confirms the placement; the dialogs this triggers are closed
        // next.
        run.tapElement(EditHud.getInstance(), 2);
        closeDialogs(run);
        BuildingData quest5 = CatalogHolder.questManager.findById(5);
        assertTrue("placing it ends quest 2 and starts quest 5", CatalogHolder.questManager.activeQuests.contains(quest5));
        // the player comes back an hour later: it is built; a tap reveals it, and each production done is collected
        passTime(run, 3600000L);
        // Up to 8 taps: the first reveals the finished building, and later ones collect each
        // finished production, until quest 5 is complete.
        for (int i = 0; i < 8 && !quest5.completed; i++) {
            assertTrue("built, or its production done", run.until(() -> built.state instanceof FogRevealState
                    || built.state instanceof QueueWaitState, 300));
            closeDialogs(run);
            int[] p = onScreen(run, city, built);
            run.tap(p[0], p[1]);
            run.frames(10);
        }
        closeDialogs(run);
        assertTrue("quest 6 brings a villain", run.until(() -> findVillain(city) != null, 60));
        return findVillain(city);
    }

    /**
     * FrameTimer.addTime moves the game clock forward. Two frames let the game react before the
     * dialogs it opens are closed.
     */
    static void passTime(GameRun run, long ms) {
        FrameTimer.addTime(ms);
        run.frames(2);
        closeDialogs(run);
    }

    static Pedestrian findVillain(CityManager city) {
        for (int i = 0; i < city.entities.size(); i++) {
            Object o = city.entities.elementAt(i);
            // A villain here is any Pedestrian that isMinigameUnit reports true for and whose
            // interactionType is 4, 8 or 9. The first one in entity order is returned.
            if (o instanceof Pedestrian && ((Pedestrian) o).isMinigameUnit() && (((Pedestrian) o).interactionType == 4
                    || ((Pedestrian) o).interactionType == 8 || ((Pedestrian) o).interactionType == 9)) {
                return (Pedestrian) o;
            }
        }
        return null;
    }

    /** Plays the running minigame to a win (the player's touches) or a loss (the player does nothing). */
    static GUILayer play(GameRun run, CityManager city, int type, boolean win) {
        // Type 24 has its own case, type 28 has one, and every other type, 25 and 29 in the table,
        // takes the default case. The layer returned is what minigames polls for active, and won()
        // then reads the outcome from it.
        switch (type) {
            case 24:
                // kids are mesmerized where they stand; a finger kept on one cures it; curing enough wins. The
                // camera holds still in this minigame: the player touches a mesmerized kid where the screen shows it
                if (win) {
                    // A one-element array, so the polling lambda can store the point it finds.
                    int[][] p = new int[1][];
                    // closeOptionsBar always returns true; it sits in the && chain so the bar is
                    // closed on every poll before the kid is looked for.
                    assertTrue("a kid on the screen is mesmerized", run.until(() -> closeOptionsBar(run) && !city.camera.isBusy()
                            && (p[0] = mesmerizedOnScreen(city)) != null, 300));
                    // The same down time is used for the down and up events, so they form one
                    // gesture; between them the finger stays on the kid.
                    long t = SystemClock.uptimeMillis();
                    touch(MotionEvent.ACTION_DOWN, p[0][0], p[0][1], t);
                    assertTrue("a finger kept on it cures it", run.until(() -> city.curedCount > 0, 150));
                    touch(MotionEvent.ACTION_UP, p[0][0], p[0][1], t);
                }
                return MinigameWinScreen.create();
            case 28:
                // each tap on the push button pushes against the opponent; two rounds of three decide
                if (win) {
                    AnimationController panels = AnimationController.getInstance();
                    // Stops after 900 passes, or once city.state is no longer 8; each pass either
                    // taps button 18 of the panels or runs one frame.
                    for (int i = 0; i < 900 && city.state == 8 && closeOptionsBar(run); i++) {
                        if (panels.active && panels.getButton(18).isVisible() && panels.getButton(18).isEnabled()) {
                            run.tapElement(panels, 18);
                        } else {
                            run.frames(1);
                        }
                    }
                }
                // Type 28 waits on the lose-screen layer whether the run is won or lost, and won()
                // reads its sprite 2 to tell which.
                return MinigameLoseScreen.create();
            default:
                // targets appear on the grid; a finger pressed on one throws it; throwing enough wins, too many left loses
                if (win) {
                    assertTrue("a target in view is thrown", run.until(() -> {
                        closeOptionsBar(run);
                        // Nothing is pressed while the camera is busy, because the screen point
                        // would go stale.
                        Object[] t = city.camera.isBusy() ? null : target(city);
                        if (t != null) {
                            Pedestrian target = (Pedestrian) t[0];
                            int[] p = (int[]) t[1];
                            long t0 = SystemClock.uptimeMillis();
                            touch(MotionEvent.ACTION_DOWN, p[0], p[1], t0);
                            // A state other than 1 shows the press has picked the target; the wait
                            // is bounded at 10.
                            boolean pressed = run.until(() -> target.state != 1, 10);
                            touch(MotionEvent.ACTION_UP, p[0], p[1], t0);
                            // one at a time: the throw counts before the next target is pressed
                            run.until(() -> !pressed || city.kidCount > 0 || !city.entities.contains(target), 60);
                        }
                        // The outer wait ends once kidCount is above 0, after at most 300.
                        return city.kidCount > 0;
                    }, 300));
                }
                return MinigameRewardScreen.create();
        }
    }

    /**
     * The minigame's HUD opens the options bar when its efficiency bar falls onto its value in a slow frame
     * (HudScreen.stepDisplayedValue); the bar takes every touch: the player closes it.
     */
    static boolean closeOptionsBar(GameRun run) {
        if (PauseMenuLayer.getInstance().active) {
            // Element 4 is the same close button that openAndCloseOptions uses.
            run.tapElement(PauseMenuLayer.getInstance(), 4);
            run.frames(10);
        }
        return true;
    }

    /** The result screen's reward part (shown for a win only). */
    static boolean won(GUILayer result) {
        // The reward screen shows its label 7 only on a win; the win and lose screens use sprite
        // 2.
        return result instanceof MinigameRewardScreen ? result.getLabel(7).isVisible() : result.getSprite(2).isVisible();
    }

    /**
     * The player taps the result screen's button, then closes what else shows over the city; the rate-the-game popup
     * that may open over the result screen is closed first (back key).
     */
    static void closeResult(GameRun run, GUILayer result) {
        // The result button differs by screen: 21 on the reward screen, 17 on the win screen and
        // 14 on the lose screen.
        int button = result instanceof MinigameRewardScreen ? 21 : result instanceof MinigameWinScreen ? 17 : 14;
        GUILayer rate = ScreenManager.getLayer(136);
        // Up to 5 rounds. Each round either dismisses the rate popup with the back key or taps the
        // settled result button.
        for (int i = 0; i < 5 && result.active; i++) {
            if (rate.active) {
                run.key(KeyEvent.KEYCODE_BACK);
                run.until(() -> !rate.active, 10);
                continue;
            }
            settled(run, result, button);
            run.tapElement(result, button);
            run.until(() -> !result.active, 10);
        }
        assertTrue("the result screen closes", !result.active);
        closeDialogs(run);
    }

    /** Runs frames until the element stands still where the player sees it (a screen slides in). */
    static void settled(GameRun run, GUILayer layer, int i) {
        // Starts as zeros, so the element has to report the same rectangle on two polls in a row
        // before it counts as still.
        int[] last = new int[4];
        assertTrue("element " + i + " shows", run.until(() -> {
            int[] r = new int[4];
            layer.getComponent(i).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
            boolean still = java.util.Arrays.equals(r, last);
            System.arraycopy(r, 0, last, 0, 4);
            return layer.active && layer.getComponent(i).isVisible() && still;
        }, 100));
    }

    /** Closes what the quests and rewards open over the city, the way the player closes each. */
    static void closeDialogs(GameRun run) {
        // Up to 8 rounds, each waiting up to 30 for the stack to go idle. Layer 120 is closed by a
        // tap at the screen's centre (640, 360), the store by element 5, layer 21 by element 14,
        // and anything else by the back key.
        for (int i = 0; i < 8 && !run.until(ScreenManager::isStackIdle, 30); i++) {
            if (ScreenManager.getLayer(120).active) {
                run.tap(640, 360);
            } else if (StorePanel.getInstance().active) {
                settled(run, StorePanel.getInstance(), 5);
                run.tapElement(StorePanel.getInstance(), 5);
            } else if (ScreenManager.getLayer(21).active) {
                settled(run, ScreenManager.getLayer(21), 14);
                run.tapElement(ScreenManager.getLayer(21), 14);
            } else {
                run.key(KeyEvent.KEYCODE_BACK);
            }
        }
        assertTrue("the city is free: " + openLayers(), ScreenManager.isStackIdle());
    }

    static String openLayers() {
        StringBuilder b = new StringBuilder();
        // All 169 layer slots are scanned, and empty slots are skipped.
        for (int i = 0; i < 169; i++) {
            GUILayer layer = ScreenManager.getLayer(i);
            if (layer != null && layer.active) {
                b.append(i).append(' ');
            }
        }
        return b.toString();
    }

    /** A point of the screen where a touch reaches a kid that the running minigame 24 has mesmerized, or null. */
    static int[] mesmerizedOnScreen(CityManager city) {
        for (int i = 0; i < city.entities.size(); i++) {
            Object o = city.entities.elementAt(i);
            if (o instanceof Pedestrian && ((Pedestrian) o).playingScripted && ((Pedestrian) o).isSelectable()) {
                // the minigame reaches a kid within 160 percent of its sprite
                int[] p = spot(city, (Pedestrian) o, 160);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * A point of the screen where a touch reaches the actor (within the given percent of its sprite, from the middle
     * outwards), clear of the screen's edges and of the buttons over the map; null when there is none.
     */
    static int[] spot(CityManager city, Actor actor, int percent) {
        // r holds x, y, width and height, as the centre computations below show.
        int[] r = actor.getWorldRect(new int[4], true);
        for (int pass = 0; pass < 2; pass++) {
            // The first pass keeps 100 pixels from the edges and 40 pixels of slack around
            // buttons. The second pass allows 5 and 10, so a point very near an edge or button is
            // accepted only when nothing better exists.
            int margin = pass == 0 ? 100 : 5;
            for (int k = 0; k < 25; k++) {
                // For k%5 = 0 to 4 this gives offsets 0, -1, 1, -2, 2, and the same for rows with
                // k/5, so the 25 candidates spread outward from the middle. Each step is
                // percent/500 of the sprite, so at 100 percent the outermost points lie 40 percent
                // of the width from the centre.
                int dx = (k % 5 + 1) / 2 * ((k % 5) % 2 == 0 ? 1 : -1);
                int dy = (k / 5 + 1) / 2 * ((k / 5) % 2 == 0 ? 1 : -1);
                int x = screenX(city, r[0] + r[2] / 2 + dx * r[2] * percent / 500);
                int y = screenY(city, r[1] + r[3] / 2 + dy * r[3] * percent / 500);
                // The bounds 1280 and 720 are the screen size set by the test's Config qualifier.
                if (x > margin && x < 1280 - margin && y > margin && y < 720 - margin && !onButton(x, y, 40 - 30 * pass)) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /**
     * A target of the running minigame 25/29 not yet thrown (a wandering unit), with a point of the screen where a
     * press picks it, or null.
     */
    static Object[] target(CityManager city) {
        for (int i = 0; i < city.entities.size(); i++) {
            Object o = city.entities.elementAt(i);
            // A target is a minigame unit with interactionType 5 that is interactable and still in
            // state 1, the state that play waits to leave once pressed.
            if (o instanceof Pedestrian && ((Pedestrian) o).isMinigameUnit() && ((Pedestrian) o).interactionType == 5
                    && ((Pedestrian) o).isInteractable() && ((Pedestrian) o).state == 1) {
                int[] p = spot(city, (Pedestrian) o, 100);
                // A point is used only if the minigame would pick this very target there, and not
                // another character close by.
                if (p != null && selectableAt(city, p) == o) {
                    return new Object[] {o, p};
                }
            }
        }
        return null;
    }

    /** The character a press on the point picks in minigames 25/29, found the way the minigame finds it. */
    static Pedestrian selectableAt(CityManager city, int[] p) {
        // Turns the screen point into world coordinates: the view origin plus the zoom-unscaled
        // offset, the inverse of screenX and screenY.
        int x = city.camera.getViewX() + city.camera.unscaleByZoom(p[0]);
        int y = city.camera.getViewY() + city.camera.unscaleByZoom(p[1]);
        Pedestrian best = null;
        // Walks from the last-added entity backward. The first match becomes best, and an earlier
        // match replaces it only while the current best is highlighted.
        for (int i = city.entities.size() - 1; i >= 0; i--) {
            Object o = city.entities.elementAt(i);
            if (o instanceof Pedestrian && ((Pedestrian) o).isNear(x, y, 120) && ((Pedestrian) o).isSelectable()
                    && (best == null || best.isHighlighted())) {
                best = (Pedestrian) o;
            }
        }
        return best;
    }

    // ---- the player's gestures, fed through the view ----

    /** The first quest's tutorial text and reward dialog are closed the way the player closes them. */
    static CityManager closeScreens(GameRun run) {
        GUILayer tutorial = ScreenManager.getLayer(120);
        // Polls up to 300 for the tutorial layer; the tap at the screen's centre below dismisses
        // it.
        assertTrue("the first quest's tutorial shows", run.until(() -> tutorial.active, 300));
        assertTrue("a tap closes it and its reward dialog shows", run.until(() -> {
            if (tutorial.active) {
                run.tap(640, 360);
            }
            // Ends when layer 21, the reward dialog, is active; the tap repeats while the tutorial
            // is still up.
            return ScreenManager.getLayer(21).active;
        }, 100));
        // the reward dialog and the achievement it completes are closed
        closeDialogs(run);
        return com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
    }

    static int screenX(CityManager city, float x) {
        // World to screen: subtract the camera's view origin, then scale by the zoom.
        return city.camera.scaleByZoom((int) x - city.camera.getViewX());
    }

    static int screenY(CityManager city, float y) {
        return city.camera.scaleByZoom((int) y - city.camera.getViewY());
    }

    /** Whether the point lies on (or within slack of) a shown button of a screen over the map: a press there is the button's. */
    static boolean onButton(int x, int y, int slack) {
        for (int slot = 0; slot < 169; slot++) {
            GUILayer layer = ScreenManager.getLayer(slot);
            // Only visible Button2 elements of active layers count. Their rectangle is compared as
            // left, top, right, bottom, each widened by the slack.
            for (int i = 0; layer != null && layer.active && i < layer.getChildCount(); i++) {
                if (layer.getElement(i) instanceof Button2 && layer.getElement(i).isVisible()) {
                    int[] r = new int[4];
                    layer.getComponent(i).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
                    if (x >= r[0] - slack && x <= r[2] + slack && y >= r[1] - slack && y <= r[3] + slack) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs frames until the camera is still and free to pan: no move, zoom or follow, no glide, not locked. */
    static void cameraStill(GameRun run, CityManager city) {
        // isBusy alone is not enough: panTimer, panning and the lock also have to be clear before
        // the map can be dragged.
        assertTrue("the camera comes to rest", run.until(() -> !city.camera.isBusy() && city.camera.panTimer == 0
                && !city.camera.panning && !Camera.isLocked(), 200));
    }

    /** A point of the screen where a tap reaches the actor, after dragging the map until the actor is in view. */
    static int[] onScreen(GameRun run, CityManager city, Actor actor) {
        // Up to 10 attempts. Each tries the current view, tries again once the camera is still,
        // and only then drags the map toward the actor.
        for (int i = 0; i < 10; i++) {
            int[] p = spot(city, actor, 100);
            if (p != null) {
                return p;
            }
            cameraStill(run, city);
            p = spot(city, actor, 100);
            if (p != null) {
                return p;
            }
            int[] r = actor.getWorldRect(new int[4], true);
            // the middle of the screen holds buttons: the actor is brought a little right of it, or left
            int aimX = i < 5 ? 860 : 420;
            // The drag is clamped to 500 across and 250 down. An actor centred at screen x 1500
            // with aim 860 gives -640, clamped to -500.
            int dx = Math.max(-500, Math.min(500, aimX - screenX(city, r[0] + r[2] / 2)));
            int dy = Math.max(-250, Math.min(250, 420 - screenY(city, r[1] + r[3] / 2)));
            // the finger goes down on the map, clear of the buttons over it
            int x0 = 640 - dx / 2;
            int y0 = 360 - dy / 2;
            for (int k = 0; k < 6 && (onButton(x0, y0, 20) || onButton(x0 + dx, y0 + dy, 20)); k++) {
                // Moves y0 by +60, -120, +180 and so on, so the start tries heights 60, -60, 120,
                // -120, 180 and -180 from centre until both ends are clear of buttons.
                y0 += k % 2 == 0 ? 60 * (k + 1) : -60 * (k + 1);
            }
            drag(run, x0, y0, x0 + dx, y0 + dy);
        }
        int[] r = actor.getWorldRect(new int[4], true);
        throw new AssertionError("the actor could not be brought into view: actor at " + screenX(city, r[0]) + "," + screenY(city, r[1])
                + " camera " + city.camera.posX + "," + city.camera.posY + " busy " + city.camera.isBusy() + " locked " + Camera.isLocked()
                + " scroll " + Camera.canScrollX + "," + Camera.canScrollY + " city state " + city.state + " screens " + openLayers());
    }

    /** Taps the villain until its minigame starts (a tap that lands on something else is repeated, as a player would). */
    static void tapVillain(GameRun run, CityManager city, Pedestrian villain) {
        // Up to 3 taps, each followed by a wait of up to 10 for a minigame to start.
        for (int i = 0; i < 3 && city.currentMinigame == -1; i++) {
            closeDialogs(run);
            tapActor(run, city, villain);
            run.until(() -> city.currentMinigame != -1, 10);
        }
    }

    /** Taps the actor once a tap there reaches it: no pickup and no other character stands over it (characters wander). */
    static void tapActor(GameRun run, CityManager city, Actor actor) {
        // A one-element array, so the polling lambda can store the point it finds.
        int[][] p = {onScreen(run, city, actor)};
        assertTrue("the actor is free to tap", run.until(() -> !city.camera.isBusy() && ScreenManager.isStackIdle()
                && (p[0] = spot(city, actor, 100)) != null && topAt(city, actor, p[0]), 300));
        // The tap uses the last point the wait accepted, where topAt confirmed that the actor is
        // on top.
        run.tap(p[0][0], p[0][1]);
    }

    /** Whether a tap on the point reaches the actor, found the way the city finds what a tap hits (pickups, then the last character added). */
    static boolean topAt(CityManager city, Actor actor, int[] p) {
        // Pickups take a tap first, so any pickup at the point means the actor is not reached.
        int x = city.camera.getViewX() + city.camera.unscaleByZoom(p[0]);
        int y = city.camera.getViewY() + city.camera.unscaleByZoom(p[1]);
        for (int i = 0; i < city.collectables.size(); i++) {
            if (((Collectable) city.collectables.elementAt(i)).containsPoint(x, y)) {
                return false;
            }
        }
        // Searched from the last-added entity backward. The first Pedestrian containing the point
        // decides, so one standing over the actor blocks it.
        for (int i = city.entities.size() - 1; i >= 0; i--) {
            Object o = city.entities.elementAt(i);
            if (o instanceof Pedestrian && ((Pedestrian) o).contains(x, y)) {
                return o == actor;
            }
        }
        return false;
    }

    static void touch(int action, int x, int y, long t0) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        // Game coordinates are mapped to device pixels with the canvas's static scale and offset,
        // so the view's handlers map them back to the intended game point. The last argument is
        // the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action,
                x * Canvas.scaleX + Canvas.translateX, y * Canvas.scaleY + Canvas.translateY, 0));
    }

    /** Drags a finger over the map, then runs frames until the map has stopped gliding. */
    static void drag(GameRun run, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        // Two frames after the down event, then 8 moves one frame apart, interpolated with
        // integers; k = 8 lands exactly on x1, y1.
        touch(MotionEvent.ACTION_DOWN, x0, y0, t);
        run.frames(2);
        for (int k = 1; k <= 8; k++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 8, y0 + (y1 - y0) * k / 8, t);
            run.frames(1);
        }
        touch(MotionEvent.ACTION_UP, x1, y1, t);
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        // Waits up to 30 for the pan to end and its timer to reach 0, so callers see the map where
        // the drag left it.
        run.until(() -> !city.camera.panning && city.camera.panTimer == 0, 30);
    }
}
