package com.solsatra.android.GAND.GloftDMKP;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.ProducingState;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.LevelInfoPanel;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.ResourceLoader;
import com.solsatra.android.GAND.state.StateLanguageSelection;
import com.solsatra.android.GAND.state.StateLogo;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.wrapper.GamePermission;

import example.servers.Hosts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasRenderer;
import javax.microedition.lcdui.CanvasView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the program under Robolectric the way a device runs it: Start, then each activity that the program starts, then
 * the frames that the canvas view's renderer runs, with touches and keys fed through the view. Prints what the program
 * does: the activities started, the states entered and the screens shown.
 */
public final class GameRun {
    public final ActivityController<GloftDMKP> controller;
    public final GloftDMKP game;
    /** The permission request that the first launch made, or null. */
    public Intent permissionRequest;
    private final CanvasRenderer renderer;
    private Object state;
    /** The states entered, in order. */
    public final List<String> states = new ArrayList<>();
    /**
     * One flag per layer index 0 to 168, so report prints a screen only on the frame it becomes
     * active.
     */
    private final boolean[] shown = new boolean[169];

    private GameRun(ActivityController<GloftDMKP> controller) {
        this.controller = controller;
        this.game = controller.get();
        // The renderer is driven by hand with null GL objects; the surface size is taken from the
        // view.
        CanvasView view = (CanvasView) Canvas.current.getView();
        renderer = view.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    /**
     * Starts the game's servers (stubs/example/servers, which the hosts file points the game's hosts at), then Start as
     * the launcher would behind the licence checks, and the game activity it starts.
     */
    public static GameRun launch() {
        try {
            Hosts.start();
        } catch (java.io.IOException e) {
            throw new AssertionError("the game's servers do not start", e);
        }
        // An installed app is signed; the social layer reads the package's signatures when it starts.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        // Start's queued work runs first, so the game activity it starts can be read below.
        idle();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        print("activity: " + next.getComponent().getShortClassName());
        // Built from Start's own intent, so its extras reach the game as they would on a device.
        ActivityController<GloftDMKP> controller = Robolectric.buildActivity(GloftDMKP.class, next).setup();
        idle();
        // The view's surface is created: the canvas queues its move to the foreground (MIDlet.startGame), which asks
        // for the permissions on the first launch; the permission activity answers that they are granted.
        Canvas.current.queueTransition(false);
        GameRun run = new GameRun(controller);
        ShadowActivity.IntentForResult asked = null;
        // Up to 100 frames for the request to appear; on later launches none comes and asked stays
        // null.
        for (int i = 0; i < 100 && asked == null; i++) {
            run.frames(1);
            asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        }
        if (asked != null && asked.intent.getComponent().getClassName().equals(GamePermission.class.getName())) {
            run.permissionRequest = asked.intent;
            print("activity: GamePermission " + String.join(",", asked.intent.getStringArrayExtra("permission")));
            // RESULT_OK answers the request as granted.
            shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
            idle();
        }
        return run;
    }

    /**
     * Starts the game behind state/VersionCheck's MASTER-VERSION check, which stays in force: StateLogo's loading runs,
     * and just before StateLogo is entered (where the check runs) the run moves on to the language choice, as StateLogo
     * itself does after its three seconds.
     */
    public static GameRun behindChecks() {
        GameRun run = launch();
        run.pastLogo();
        return run;
    }

    private void pastLogo() {
        DialogManager dm = DialogManager.getInstance();
        // Waits for StateLogo's last loading step, for up to 900 frames, about 30 s at 33 ms a
        // frame.
        until(() -> dm.currentState instanceof StateLogo && dm.loading
                && ((ResourceLoader) dm.currentState).stepIndex == ((ResourceLoader) dm.currentState).steps.length - 1, 900);
        dm.switchStateThroughLoading(StateLanguageSelection.getInstance(), 3, "");
    }

    /** Starts the game behind the checks (behindChecks) and runs it until the city is loaded and entered. */
    public static GameRun inCity() {
        GameRun run = behindChecks();
        run.intoCity();
        return run;
    }

    private void intoCity() {
        DialogManager dm = DialogManager.getInstance();
        // Up to 1500 frames, about 50 s; a state still loading or waiting to be entered does not
        // count.
        if (!until(() -> dm.currentState instanceof TycoonGameState && !dm.loading && !dm.enterPending, 1500)) {
            throw new AssertionError("the city was not reached: " + state());
        }
    }

    /** Confirms the game's restart dialog (its button 9) and runs the restart into the city, past the checks. */
    public void restart() {
        frames(5);
        // Fails here if the restart dialog is not the top layer after 5 frames.
        assertTrue(ScreenManager.getTopVisibleLayer().getClass().getSimpleName().equals("MessageDialog"));
        tapElement(ScreenManager.getTopVisibleLayer(), 9);
        pastLogo();
        intoCity();
    }

    /** The player leaves the game: the activity pauses and, as on a device, the view's surface goes away. */
    public void pause() {
        controller.pause();
        // true queues the move to the background, the opposite of the false used on launch.
        Canvas.current.queueTransition(true);
        frames(1);
    }

    /** The player comes back: the activity resumes and the view's surface is created again. */
    public void resume() {
        controller.resume();
        CanvasView view = (CanvasView) Canvas.current.getView();
        // The surface is created again before the move to the foreground is queued, in the order a
        // device uses.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        Canvas.current.queueTransition(false);
        frames(1);
    }

    /** Runs n frames, as the view's renderer does on a device, 33 ms apart (the game reads the wall clock). */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
            // Real sleep as well as looper time: the game reads the wall clock, and the looper
            // runs the work posted to it.
            sleep(33);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            report();
        }
    }

    /** Runs frames until the condition holds; false when it did not within max frames. */
    public boolean until(BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            frames(1);
        }
        // One last check after the final frame, so a condition met on frame max still counts.
        return condition.getAsBoolean();
    }

    public Object state() {
        return DialogManager.getInstance().currentState;
    }

    public boolean inState(Class<?> type) {
        return type.isInstance(state());
    }

    /** Taps the view at a point of the game's screen. */
    public void tap(int x, int y) {
        CanvasView view = (CanvasView) Canvas.current.getView();
        // Game point to view pixels: with scaleX 2 and translateX 40, x 100 becomes 240.
        float dx = x * Canvas.scaleX + Canvas.translateX;
        float dy = y * Canvas.scaleY + Canvas.translateY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dx, dy, 0));
        // Frames between the down and the up events, so the game sees a press before the release.
        frames(2);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, dx, dy, 0));
        frames(2);
    }

    /** A quick tap on a point of the city (world coordinates): press and release between two frames, as a short tap. */
    public void tapCity(int worldX, int worldY) {
        Camera cam = com.solsatra.android.GAND.balance.CityManager.getCityState();
        CanvasView view = (CanvasView) Canvas.current.getView();
        // The world point is taken relative to the camera and scaled by its zoom, then mapped to
        // view pixels as in tap.
        float x = cam.scaleByZoom(worldX - cam.posX) * Canvas.scaleX + Canvas.translateX;
        float y = cam.scaleByZoom(worldY - cam.posY) * Canvas.scaleY + Canvas.translateY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // No frame runs between the down and the up events.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        frames(3);
    }

    /** Taps the middle of element i of a layer, where the player sees it. */
    public void tapElement(GUILayer layer, int i) {
        int[] r = new int[4];
        layer.getComponent(i).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
        // r is read as two corners here, so the middle is (r[0] + r[2]) / 2.
        tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /** The card of item id in the open tab of the build store (slot 25), or null. */
    public static LevelInfoPanel storeCard(int itemId) {
        try {
            // levelId is private, so it is read by reflection; if the field is missing, the test
            // fails.
            java.lang.reflect.Field f = LevelInfoPanel.class.getDeclaredField("levelId");
            f.setAccessible(true);
            for (Object o : StorePanel.getInstance().getCurrentList().items) {
                if (o instanceof LevelInfoPanel && f.getInt(o) == itemId) {
                    return (LevelInfoPanel) o;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps element i of a store card where the player sees it: the card lies in the store's list. */
    public void tapCard(LevelInfoPanel card, int i) {
        StorePanel store = StorePanel.getInstance();
        GUILayer list = store.getCurrentList();
        int[] r = new int[4];
        // The card's offset is added to those of the store and its list to reach screen
        // coordinates.
        card.getComponent(i).getRectOnGui(r, (int) (store.bounds.x + list.bounds.x + card.bounds.x),
                (int) (store.bounds.y + list.bounds.y + card.bounds.y));
        tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /** The tutorial's store, then the first quest's reward and the achievement notice are closed, as a new player does. */
    public void closeTutorialNotices() {
        assertTrue(until(() -> StorePanel.getInstance().active, 150));
        frames(30);
        tapElement(StorePanel.getInstance(), 5);
        // Layers 21 and then 145: each is awaited for up to 90 frames, then closed with back.
        for (int layer : new int[] {21, 145}) {
            assertTrue(until(() -> ScreenManager.getLayer(layer).active, 90));
            key(KeyEvent.KEYCODE_BACK);
        }
        frames(30);
    }

    /**
     * The tutorial chain on from quest 2, as a new player plays it: buys attraction 1 in the HUD's store and places it
     * (quest 2), pays the speed-up of its construction in gems, opens it and collects its production twice (quest 5),
     * closing the dialogs this brings; then quest 7 runs, which turns the online features on (quest operation 58).
     */
    public void playTutorialChain() {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        tapElement(QuickHud.getInstance(), 12);
        StorePanel store = StorePanel.getInstance();
        // Attraction 1's buy button, tapped once the store's list has come to rest on screen.
        assertTrue(until(() -> store.active && store.isIdle() && store.bounds.y + store.getScrollPane(4).bounds.y == 300, 100));
        tapCard(storeCard(1), 5);
        frames(10);
        CityBuilding built = city.getBuilding();
        drag(1000, 600, 400, 400); // pans until the placement's confirm button beside the building is on screen
        tapElement(EditHud.getInstance(), 2);
        BuildingData collect = CatalogHolder.questManager.findById(5);
        // Up to 40 rounds of about 30 frames each, plus the frames spent closing dialogs.
        for (int n = 0; n < 40 && !collect.completed; n++) {
            for (int k = 0; k < 5 && !ScreenManager.isStackIdle(); k++) {
                key(KeyEvent.KEYCODE_BACK); // the quest's reward, a notice, the level-up
                frames(15);
            }
            if (!(built.state instanceof ProducingState)) {
                int[] r = built.getWorldRect(null, true);
                // Here r holds x, y, width and height, so the building's middle is r[0] + r[2] /
                // 2.
                tapCity(r[0] + r[2] / 2, r[1] + r[3] / 2);
                if (ScreenManager.getLayer(45).active) {
                    tapElement(ScreenManager.getLayer(45), 1); // the speed-up, paid in gems
                }
            }
            frames(30);
        }
        for (int k = 0; k < 5 && !ScreenManager.isStackIdle(); k++) {
            key(KeyEvent.KEYCODE_BACK);
            frames(15);
        }
        assertTrue("quest 7 has run", until(() -> CatalogHolder.questManager.findById(7).completed, 60));
    }

    /**
     * The city's first visitor comes on the city's event timer (CityManager.updateCityEvents: 20 to 40 s of the clock
     * after the city is entered, or after a tutorial popup closes) and completes achievement 6, whose modal notice
     * (DetailScreen, queued while the player is busy) shows at a moment of its own and would take a later tap or hold
     * the HUD: the player waits for the visitor and closes the notice. (Later visitors raise the completed achievement
     * without a notice.)
     */
    public void meetFirstVisitor() {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        assertTrue("the first visitor comes", until(() -> city.spawnCount > 0, 1500));
        assertTrue("the notice it queued shows", until(() -> !ScreenManager.hasPendingDialogs(), 60));
        closeDialogs();
        assertTrue("the notice is closed", ScreenManager.isStackIdle() && !ScreenManager.hasPendingDialogs());
    }

    /** Back while a screen is open over the city. */
    public void closeDialogs() {
        for (int n = 0; n < 6 && !ScreenManager.isStackIdle(); n++) {
            key(KeyEvent.KEYCODE_BACK);
            frames(15);
        }
    }

    /** Drags a finger across the view. */
    private void drag(int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        CanvasView view = (CanvasView) Canvas.current.getView();
        for (int k = 0; k <= 9; k++) {
            // Eight equal steps from start to end, and k 9 repeats the end for the release; from x
            // 1000 to 400, step 1 is at 925.
            int x = x0 + (x1 - x0) * Math.min(k, 8) / 8, y = y0 + (y1 - y0) * Math.min(k, 8) / 8;
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action,
                    x * Canvas.scaleX + Canvas.translateX, y * Canvas.scaleY + Canvas.translateY, 0));
            // Two frames after the press, so it is registered before the first move.
            frames(k == 0 ? 2 : 1);
        }
    }

    /** Presses and releases a key, as the device does. */
    public void key(int keyCode) {
        // The activity's key handlers are called directly, with a frame after the down event and
        // after the up event.
        game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(1);
        game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }

    private void report() {
        Object now = state();
        // Prints only when the state object changes; a null state is not recorded.
        if (now != state && now != null) {
            print("state: " + now.getClass().getSimpleName());
            states.add(now.getClass().getSimpleName());
        }
        state = now;
        for (int i = 0; i < shown.length; i++) {
            GUILayer layer = ScreenManager.getLayer(i);
            // An index with no layer counts as not shown.
            boolean active = layer != null && layer.active;
            if (active && !shown[i]) {
                print("screen: " + i + " " + layer.getClass().getSimpleName());
            }
            shown[i] = active;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
