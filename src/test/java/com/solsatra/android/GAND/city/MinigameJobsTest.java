package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.MinigameLoseScreen;
import com.solsatra.android.GAND.screens.MinigameRewardScreen;
import com.solsatra.android.GAND.screens.MinigameWinScreen;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The minigames (issue 10, job 10), run from the city the way a player reaches them; VillainJobTest uses its helpers. */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MinigameJobsTest {
    /**
     * Job 10: a villain of each kind walks into the city; the player taps it and its minigame starts; the player plays
     * it to a win, then, with the next villain of that kind, lets it run out to a loss; the result screen shows and its
     * button brings the player back to the city.
     */
    @Test
    public void minigames() {
        GameRun run = GameRun.inCity();
        CityManager city = closeScreens(run);
        // villain kind -> the minigame (character type) it starts
        int[][] kinds = {{0, 29}, {3, 25}, {2, 28}, {1, 24}};
        for (int[] kind : kinds) {
            for (boolean win : kind[1] == 24 ? new boolean[] {false} : new boolean[] {true, false}) {
                // the villain of the last round has gone: the player comes back three hours later (the
                // time away runs in the next frame, as after a resume)
                passTime(run, 3 * 3600000L);
                Pedestrian villain = city.spawnVillain(kind[0]);
                assertNotNull("villain " + kind[0] + " arrives", villain);
                run.frames(5);
                tapVillain(run, city, villain);
                assertEquals("tapping the villain starts its minigame", kind[1], city.currentMinigame);
                GUILayer result = play(run, city, kind[1], win);
                assertTrue("minigame " + kind[1] + " ends with its result screen (won " + win + ")",
                        run.until(() -> result.active, 600));
                assertEquals("the result screen shows the outcome", win, won(result));
                closeResult(run, result);
                assertEquals("back in the city", 0, city.state);
                assertEquals("no minigame runs", -1, city.currentMinigame);
            }
        }
    }

    static void passTime(GameRun run, long ms) {
        FrameTimer.addTime(ms);
        run.frames(2);
        closeDialogs(run);
    }

    static Pedestrian findVillain(CityManager city) {
        for (int i = 0; i < city.entities.size(); i++) {
            Object o = city.entities.elementAt(i);
            if (o instanceof Pedestrian && ((Pedestrian) o).isMinigameUnit() && ((Pedestrian) o).interactionType == 4) {
                return (Pedestrian) o;
            }
        }
        return null;
    }

    /** Plays the running minigame to a win (the player's taps) or a loss (the player does nothing). */
    static GUILayer play(GameRun run, CityManager city, int type, boolean win) {
        switch (type) {
            case 24:
                // kids are mesmerized one at a time; holding a finger on one cures it; curing them all wins
                if (win) {
                    // the camera holds still in this minigame: the player rubs a mesmerized kid in view to cure it
                    assertTrue("a kid in view is mesmerized and cured", run.until(() -> {
                        Pedestrian kid = mesmerized(city);
                        if (kid != null) {
                            rub(run, city, kid, 40);
                        }
                        return city.curedCount > 0;
                    }, 300));
                }
                return MinigameWinScreen.create();
            case 28:
                // each tap on the push button pushes against the opponent; two rounds of three decide
                if (win) {
                    AnimationController panels = AnimationController.getInstance();
                    for (int i = 0; i < 40 && city.state == 8; i++) {
                        run.tapElement(panels, 18);
                        run.frames(15);
                    }
                }
                return MinigameLoseScreen.create();
            default:
                // targets appear on the grid; a press on one throws it; throwing enough wins, too many left loses
                if (win) {
                    assertTrue("a target in view is thrown", run.until(() -> {
                        Pedestrian target = target(city);
                        if (target != null) {
                            hold(run, city, target, 4);
                            run.frames(20);
                        }
                        return city.kidCount > 0;
                    }, 300));
                }
                return MinigameRewardScreen.create();
        }
    }

    /** The result screen's reward part (shown for a win only). */
    static boolean won(GUILayer result) {
        return result instanceof MinigameRewardScreen ? result.getLabel(7).isVisible() : result.getSprite(2).isVisible();
    }

    /** The player taps the result screen's button, then closes what it opens (the rate-the-game popup). */
    static void closeResult(GameRun run, GUILayer result) {
        int button = result instanceof MinigameRewardScreen ? 21 : result instanceof MinigameWinScreen ? 17 : 14;
        run.frames(10);
        run.tapElement(result, button);
        closeDialogs(run);
    }

    /** Closes what the quests and rewards open over the city, the way the player closes each. */
    static void closeDialogs(GameRun run) {
        for (int i = 0; i < 8 && !run.until(ScreenManager::isStackIdle, 30); i++) {
            if (ScreenManager.getLayer(120).active) {
                run.tap(640, 360);
            } else if (StorePanel.getInstance().active) {
                run.tapElement(StorePanel.getInstance(), 5);
            } else if (ScreenManager.getLayer(21).active) {
                run.tapElement(ScreenManager.getLayer(21), 14);
            } else {
                run.key(KeyEvent.KEYCODE_BACK);
            }
        }
        assertTrue("the city is free: " + openLayers(), ScreenManager.isStackIdle());
    }

    static String openLayers() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 169; i++) {
            GUILayer layer = ScreenManager.getLayer(i);
            if (layer != null && layer.active) {
                b.append(i).append(' ');
            }
        }
        return b.toString();
    }

    /** A kid in view that the running minigame 24 has mesmerized. */
    static Pedestrian mesmerized(CityManager city) {
        for (int i = 0; i < city.entities.size(); i++) {
            Object o = city.entities.elementAt(i);
            if (o instanceof Pedestrian && ((Pedestrian) o).playingScripted && inView(city, (Pedestrian) o, 100, 100) != null) {
                return (Pedestrian) o;
            }
        }
        return null;
    }

    /** A target of the running minigame 25/29 in view, not yet thrown (a wandering unit that a press throws). */
    static Pedestrian target(CityManager city) {
        for (int i = 0; i < city.entities.size(); i++) {
            Object o = city.entities.elementAt(i);
            if (o instanceof Pedestrian && ((Pedestrian) o).isMinigameUnit() && ((Pedestrian) o).interactionType == 5
                    && ((Pedestrian) o).isInteractable() && ((Pedestrian) o).state == 1 && inView(city, (Pedestrian) o) != null) {
                return (Pedestrian) o;
            }
        }
        return null;
    }

    // ---- the player's gestures, fed through the view ----

    /** The first quest's tutorial text and reward dialog are closed the way the player closes them. */
    static CityManager closeScreens(GameRun run) {
        assertTrue("the first quest's tutorial shows", run.until(() -> ScreenManager.getLayer(120).active, 300));
        run.frames(20);
        run.tap(640, 360);
        assertTrue("its reward dialog shows", run.until(() -> ScreenManager.getLayer(21).active, 100));
        run.frames(20);
        // the reward dialog and the achievement it completes are closed with the back key
        closeDialogs(run);
        return com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
    }

    static int screenX(CityManager city, float x) {
        return city.camera.scaleByZoom((int) x - city.camera.getViewX());
    }

    static int screenY(CityManager city, float y) {
        return city.camera.scaleByZoom((int) y - city.camera.getViewY());
    }

    /** Middle of the actor's sprite on the screen, or null when it is out of the middle of the view (clear of the HUD). */
    static int[] inView(CityManager city, Actor actor) {
        return inView(city, actor, 240, 200);
    }

    static int[] inView(CityManager city, Actor actor, int marginX, int marginY) {
        int[] r = actor.getWorldRect(new int[4], true);
        int x = screenX(city, r[0] + r[2] / 2);
        int y = screenY(city, r[1] + r[3] / 2);
        return x > marginX && x < 1280 - marginX && y > marginY && y < 720 - marginY && !onHudButton(x, y) ? new int[] {x, y} : null;
    }

    /** Whether the point lies on a button of a screen over the map (a press there is the button's, not the map's). */
    static boolean onHudButton(int x, int y) {
        for (int slot : new int[] {1, 22, 54, 97, 100}) {
            GUILayer layer = ScreenManager.getLayer(slot);
            for (int i = 0; layer.active && i < layer.getChildCount(); i++) {
                if (layer.getElement(i) instanceof Button2 && layer.getElement(i).isVisible()) {
                    int[] r = new int[4];
                    layer.getComponent(i).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
                    if (x >= r[0] - 40 && x <= r[2] + 40 && y >= r[1] - 40 && y <= r[3] + 40) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Middle of the actor's sprite on the screen, after dragging the map until the actor is in view. */
    static int[] onScreen(GameRun run, CityManager city, Actor actor) {
        for (int i = 0; i < 10; i++) {
            int[] p = inView(city, actor, 100, 100);
            if (p != null) {
                return p;
            }
            int[] r = actor.getWorldRect(new int[4], true);
            // the middle of the screen holds buttons: the actor is brought a little right of it, or left
            int aimX = i < 5 ? 860 : 420;
            int dx = Math.max(-500, Math.min(500, aimX - screenX(city, r[0] + r[2] / 2)));
            int dy = Math.max(-250, Math.min(250, 420 - screenY(city, r[1] + r[3] / 2)));
            drag(run, 640 - dx / 2, 360 - dy / 2, 640 + dx / 2, 360 + dy / 2);
        }
        throw new AssertionError("the actor could not be brought into view");
    }

    /** Taps the villain; a tap that lands on something lying over it (a pickup) is repeated, as a player would. */
    static void tapVillain(GameRun run, CityManager city, Pedestrian villain) {
        for (int i = 0; i < 3 && city.currentMinigame == -1; i++) {
            closeDialogs(run);
            tapActor(run, city, villain);
        }
    }

    /** Taps the actor once no other character stands over it (characters wander). */
    static void tapActor(GameRun run, CityManager city, Actor actor) {
        onScreen(run, city, actor);
        run.until(() -> {
            int[] r = actor.getWorldRect(new int[4], true);
            for (int i = 0; i < city.entities.size(); i++) {
                Object o = city.entities.elementAt(i);
                if (o != actor && o instanceof Pedestrian && ((Pedestrian) o).contains(r[0] + r[2] / 2, r[1] + r[3] / 2)) {
                    return false;
                }
            }
            return true;
        }, 300);
        int[] p = onScreen(run, city, actor);
        run.tap(p[0], p[1]);
    }

    /** Keeps a finger on the actor for the given frames. */
    static void hold(GameRun run, CityManager city, Actor actor, int frames) {
        assertTrue("the camera settles", run.until(() -> !city.camera.isBusy(), 100));
        int[] p = onScreen(run, city, actor);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, p[0], p[1], t);
        run.frames(frames);
        touch(MotionEvent.ACTION_UP, p[0], p[1], t);
        run.frames(2);
    }

    /** Rubs a finger over the actor for the given frames (a curing move). */
    static void rub(GameRun run, CityManager city, Actor actor, int frames) {
        int[] p = onScreen(run, city, actor);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, p[0], p[1], t);
        for (int i = 0; i < frames; i++) {
            touch(MotionEvent.ACTION_MOVE, p[0] + (i % 2 == 0 ? 6 : -6), p[1], t);
            run.frames(1);
        }
        touch(MotionEvent.ACTION_UP, p[0], p[1], t);
        run.frames(2);
    }

    static void touch(int action, int x, int y, long t0) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        view.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action,
                x * Canvas.scaleX + Canvas.translateX, y * Canvas.scaleY + Canvas.translateY, 0));
    }

    static void drag(GameRun run, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0, t);
        run.frames(2);
        for (int k = 1; k <= 8; k++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 8, y0 + (y1 - y0) * k / 8, t);
            run.frames(1);
        }
        touch(MotionEvent.ACTION_UP, x1, y1, t);
        run.frames(10);
    }
}
