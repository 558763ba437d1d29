package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.screens.BonusQuestScreen;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CharUnlockScreen;
import com.solsatra.android.GAND.screens.CollectionScreen;
import com.solsatra.android.GAND.screens.DialogManager;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ItemInfoScreen;
import com.solsatra.android.GAND.screens.LevelSelectScreen;
import com.solsatra.android.GAND.screens.ListContainer;
import com.solsatra.android.GAND.screens.PurchaseMenu;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.test.MidletRunner;
import com.solsatra.gllib.tilemap.Image;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 8 from the city, after the tutorial chain (quests 1, 2, 5 and 7): the character screen paged to characters 2
 * and 3, both unlocked from it (their arrival waits skipped with gems) and their set completed and its reward paid.
 * Meeting character 2 brings the tutorial's character step (quest 11, operation 166 with 17), which allows the
 * upgrades: its text read, the HUD's character button and character 2's slot lead to the upgrade step, and character 2
 * is upgraded with its items and the upgrade's timer skipped with gems. The refusals run once each: an upgrade before
 * the game allows it, a gem skip without the gems and an upgrade without the items.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CharacterJobTest {


    /** Taps element e of entry i of a list that a pane of the layer scrolls, where it is drawn. */
    private static void tapEntry(GameRun run, GUILayer layer, ListContainer list, int i, int e) {
        tapEntryOnly(run, layer, list, i, e);
        run.frames(10);
    }

    private static void tapEntryOnly(GameRun run, GUILayer layer, ListContainer list, int i, int e) {
        GUILayer entry = list.getLayer(i);
        int[] r = new int[4];
        entry.getComponent(e).getRectOnGui(r, (int) (entry.bounds.x + list.bounds.x + layer.bounds.x),
                (int) (entry.bounds.y + list.bounds.y + layer.bounds.y));
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /** Where the flight of the character's icon (BuildingScreen sprite 9) started: the start of its running tween. */
    private static Position iconStart(BuildingScreen screen) throws ReflectiveOperationException {
        Field active = Tweener.class.getDeclaredField("activeTweens");
        Field start = Tween.class.getDeclaredField("startValue");
        active.setAccessible(true);
        start.setAccessible(true);
        Vector<?> tweens = (Vector<?>) active.get(null);
        for (int n = tweens.size() - 1; n >= 0; n--) {
            Tween t = (Tween) tweens.elementAt(n);
            if (t.target == screen.getSprite(9).bounds && t.running && !t.finished && !t.restartPending) {
                return (Position) start.get(t);
            }
        }
        throw new AssertionError("the icon does not fly");
    }

    /**
     * The character screen from the HUD (QuickHud button 16), once the notices that follow the last
     * step are closed. The HUD that a closed notice brings back takes no tap in its first half
     * second (QuickHud.showHudLayers), so the player's tap comes after it.
     */
    private static BuildingScreen openScreen(GameRun run) {
        run.frames(30);
        run.closeDialogs();
        run.frames(20);
        run.tapElement(QuickHud.getInstance(), 16);
        run.frames(10);
        BuildingScreen screen = BuildingScreen.getInstance();
        assertTrue("the HUD's character button opens the character screen", screen.active);
        return screen;
    }

    /**
     * The character screen and a tap on slot i's portrait (button 3). The character's icon flies in from the
     * portrait's place on the map page (the portrait and its slot, less the page: Position.subtract, on x and y).
     */
    private static void openSlot(GameRun run, int i) throws ReflectiveOperationException {
        BuildingScreen screen = openScreen(run);
        ListContainer page = screen.getMapPage();
        GUILayer slot = page.getLayer(i);
        float x = slot.getSprite(2).bounds.x + slot.bounds.x - page.bounds.x;
        float y = slot.getSprite(2).bounds.y + slot.bounds.y - page.bounds.y;
        tapEntryOnly(run, screen, page, i, 3);
        Position from = iconStart(screen);
        assertEquals(x, from.x, 0.5f);
        assertEquals(y, from.y, 0.5f);
        run.frames(10);
    }

    /** Slot i's free unlock sends its character to the city; its arrival is skipped with gems and the screen closed. */
    private static Pedestrian buy(GameRun run, CityManager city, int i, int type) throws ReflectiveOperationException {
        openSlot(run, i);
        BuildingScreen screen = BuildingScreen.getInstance();
        assertEquals(type, screen.itemId);
        assertTrue(PurchaseMenu.getInstance().active);
        run.tapElement(PurchaseMenu.getInstance(), 20);
        run.frames(5);
        Pedestrian hero = city.findBuildingByType(type);
        assertNotNull("the unlocked character arrives", hero);
        assertTrue(hero.isWaitingIdle());
        run.tapElement(screen, 21);
        run.frames(5);
        assertFalse(hero.isWaitingIdle());
        run.tapElement(screen, 25);
        run.frames(10);
        assertFalse(screen.active);
        return hero;
    }

    /** A tap on the character that has come plays its unlock; the collection of its set follows the unlock screen. */
    private static void meet(GameRun run, Pedestrian hero) {
        run.frames(30);
        run.closeDialogs();
        run.tapCity(hero.getX(), hero.getY() - 30);
        CharUnlockScreen unlock = CharUnlockScreen.getInstance();
        // The achievement notice it completes comes first (modal); the unlock screen waits behind it.
        for (int n = 0; n < 8 && !unlock.active; n++) {
            run.frames(20);
            if (!unlock.active && !ScreenManager.isStackIdle()) {
                run.key(KeyEvent.KEYCODE_BACK);
            }
        }
        assertTrue("the unlock screen shows the new character", unlock.active);
        CollectionScreen collection = CollectionScreen.getCollectionComplete();
        // (A complete set's scripted popup over it is read first.)
        for (int n = 0; n < 3 && !collection.active; n++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(20);
        }
        assertTrue(collection.active);
        run.frames(10);
    }

    /** The tutorial step shows; once its text has been up half a second, a tap reads it and it closes. */
    private static void readStep(GameRun run, int step) {
        TutorialScreen tutorial = TutorialScreen.getInstance();
        assertTrue("tutorial step " + step + " shows", run.until(() -> tutorial.active && tutorial.step == step, 90));
        run.frames(20);
        run.tap(640, 360);
        assertTrue("a tap reads it", run.until(() -> !tutorial.active, 60));
    }

    @Test
    public void charactersPagedUnlockedCollectedAndUpgraded() throws ReflectiveOperationException {
        GameRun run = GameRun.inCity();
        run.closeTutorialNotices();
        run.playTutorialChain();
        run.closeDialogs();
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        // The city's first visitor and its achievement notice, which would take a later tap.
        run.meetFirstVisitor();

        // The first page lists character 1 alone (0, the shop's default, gets no slot); a tap on the page list's second
        // entry turns to the page of characters 2 and 3.
        BuildingScreen screen = openScreen(run);
        assertEquals(0, screen.mapCol);
        assertEquals(1, screen.getMapPage().items.size());
        LevelSelectScreen pages = LevelSelectScreen.getInstance();
        tapEntry(run, pages, pages.getLevelList(), 1, 2);
        assertEquals(1, screen.mapCol);
        assertEquals(2, screen.getMapPage().items.size());
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(20);
        assertFalse(screen.active);

        // Character 2 (the screen reopens on its page) comes; before the player has met it, the upgrade panel that its
        // slot now opens keeps its button off.
        int reward = Inventory.getConsumable(2);
        Pedestrian two = buy(run, city, 0, 2);
        openSlot(run, 0);
        PurchaseMenu purchase = PurchaseMenu.getInstance();
        assertTrue(purchase.active);
        assertFalse(purchase.getButton(20).isEnabled());
        run.tapElement(purchase, 20);
        run.frames(10);
        assertFalse(two.isUpgrading());
        run.closeDialogs();
        // Met, it is half of set 1, whose button only closes.
        meet(run, two);
        run.tapElement(CollectionScreen.getCollectionComplete(), 6);
        run.frames(10);
        assertEquals(reward, Inventory.getConsumable(2));

        // The tutorial's character step (quest 11) allows the upgrades; read, it points at the HUD's character button.
        readStep(run, 12);
        QuickHud hud = QuickHud.getInstance();
        assertTrue(DialogManager.getInstance().isPointingAt(hud, hud.getComponent(16)));
        // The button and character 2's slot bring the upgrade step; read, the upgrade panel's button is on.
        openSlot(run, 0);
        assertEquals(2, screen.itemId);
        readStep(run, 14);
        assertTrue(purchase.active);
        assertTrue(purchase.getButton(20).isEnabled());
        // The player's magic (the quests' rewards) pays the 30 that the upgrade asks, and its timer runs.
        int magic = Inventory.getAmount(1);
        run.tapElement(purchase, 20);
        run.frames(10);
        assertTrue(two.isUpgrading());
        assertEquals(magic - 30, Inventory.getAmount(1));
        assertEquals(1, screen.mode);
        // The tutorial's steps end with it: the city that step 12 hid shows again and can be panned and zoomed.
        assertTrue(two.visible);
        assertTrue(Camera.canScrollX && Camera.canScrollY && Camera.canZoom);
        // No step of this job leaves the player short of gems (his own pay its three skips), so the test takes them
        // away for the refusal: the gem shop opens and the timer stays.
        int gems = Inventory.getAmount(2);
        Inventory.addResource(2, -gems);
        run.tapElement(screen, 21);
        ShopState shop = ShopState.getInstance();
        assertTrue("the gem shop opens", run.until(() -> shop.active && shop.isIdle(), 60));
        assertTrue(two.isUpgrading());
        // Back leaves it, once it has come to rest (it takes no key while it slides).
        run.key(KeyEvent.KEYCODE_BACK);
        assertTrue("back closes the gem shop", run.until(() -> !shop.active, 60));
        Inventory.addResource(2, gems);
        run.tapElement(screen, 21);
        run.frames(5);
        assertTrue(Inventory.getAmount(2) < gems);
        run.tapElement(screen, 25);
        run.frames(10);
        assertEquals(2, two.getLevel());
        assertFalse(two.isUpgrading());
        assertTrue(ItemInfoScreen.getInstance().active);
        run.closeDialogs();

        // Character 3 completes set 1: its button pays the set's reward (table 29: 2).
        Pedestrian three = buy(run, city, 1, 3);
        meet(run, three);
        run.tapElement(CollectionScreen.getCollectionComplete(), 6);
        run.frames(10);
        assertEquals(reward + 2, Inventory.getConsumable(2));
        run.closeDialogs();

        // Character 3's upgrade asks 30 magic too. The chain's rewards leave the player more than this job spends, so
        // the test takes it away for the refusal: the upgrade is refused.
        Inventory.addResource(1, -Inventory.getAmount(1));
        openSlot(run, 1);
        assertEquals(3, screen.itemId);
        run.tapElement(purchase, 20);
        run.frames(10);
        assertFalse(three.isUpgrading());
        assertTrue(BonusQuestScreen.getInstance().active);
        run.closeDialogs();

        // The pages beyond hold no character for sale: paged to, they list no slot.
        openScreen(run);
        for (int page = 2; page <= 3; page++) {
            tapEntry(run, pages, pages.getLevelList(), page, 2);
            assertEquals(page, screen.mapCol);
            assertEquals(0, screen.getMapPage().items.size());
        }
    }

    /** A character's box (Log2.getBounds, as Pedestrian keeps it) is the box of its frames, which are all alike. */
    @Test
    public void characterSpriteBoxIsItsFramesBox() {
        GLLib.context = RuntimeEnvironment.getApplication();
        PackManager.setPackNames(new String[] {"/S5"});
        SpriteBank.load(0, 5, true, false);
        Image sprite = SpriteBank.getSprite(0, 5);
        int[] frame = new int[4];
        int[] box = new int[4];
        sprite.getAnimFrameRect(frame, 0, 0, 0, 0);
        Log2.getBounds(sprite, box);
        assertArrayEquals(frame, box);
    }
}
