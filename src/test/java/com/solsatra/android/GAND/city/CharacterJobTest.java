package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.screens.BonusQuestScreen;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CharUnlockScreen;
import com.solsatra.android.GAND.screens.CollectionScreen;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ItemInfoScreen;
import com.solsatra.android.GAND.screens.PurchaseMenu;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.gllib.test.MidletRunner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 8 from the city: a character unlocked from the character screen (its arrival wait skipped
 * with gems), the unlock shown and its collection completed, then the character upgraded with
 * its items and the upgrade's timer skipped with gems. The refusals run once each: an upgrade
 * without the items and a gem skip without the gems.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CharacterJobTest {


    private static void closeDialogs(GameRun run) {
        for (int n = 0; n < 6 && !ScreenManager.isStackIdle(); n++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }
    }

    /**
     * The character screen from the HUD (QuickHud button 16), on character 1's slot: the first page
     * holds characters 0 and 1, and 0, the shop's default, gets no slot.
     */
    private static void openCharacter(GameRun run) {
        run.tapElement(QuickHud.getInstance(), 16);
        run.frames(10);
        BuildingScreen screen = BuildingScreen.getInstance();
        assertTrue("the HUD's character button opens the character screen", screen.active);
        GUILayer slot = null;
        for (Object o : screen.getMapPage().items) {
            if (o instanceof GUILayer && ((GUILayer) o).getClass().getSimpleName().equals("ItemSlotMenu")) {
                slot = (GUILayer) o;
            }
        }
        assertNotNull("the page lists the character", slot);
        // A tap on the slot's portrait button (3), placed through the scrolled page as it is drawn.
        int[] r = new int[4];
        slot.getComponent(3).getRectOnGui(r, (int) (slot.bounds.x + screen.getMapPage().bounds.x + screen.bounds.x),
                (int) (slot.bounds.y + screen.getMapPage().bounds.y + screen.bounds.y));
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
        run.frames(10);
    }

    @Test
    public void characterUnlockedCollectedAndUpgraded() {
        GameRun run = GameRun.inCity();
        run.until(() -> ScreenManager.getLayer(120).active, 300);
        run.frames(30);
        run.tap(640, 360);
        run.frames(20);
        closeDialogs(run);
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

        // Unlock: character 1's slot opens its purchase panel; its free unlock sends it to the city.
        assertTrue(city.findBuildingByType(1) == null);
        openCharacter(run);
        BuildingScreen screen = BuildingScreen.getInstance();
        PurchaseMenu purchase = PurchaseMenu.getInstance();
        assertTrue(purchase.active);
        run.tapElement(purchase, 20);
        run.frames(5);
        Pedestrian hero = city.findBuildingByType(1);
        assertNotNull("the unlocked character arrives", hero);
        assertTrue(hero.isWaitingIdle());

        // Its arrival wait is skipped with gems; with none the gem shop opens and the wait stays.
        Inventory.addResource(2, -Inventory.getAmount(2));
        run.tapElement(screen, 21);
        run.frames(10);
        assertTrue(ShopState.getInstance().active);
        assertTrue(hero.isWaitingIdle());
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(20);
        Inventory.addResource(2, 50);
        run.tapElement(screen, 21);
        run.frames(5);
        assertFalse(hero.isWaitingIdle());
        assertTrue(Inventory.getAmount(2) < 50);
        run.tapElement(screen, 25);
        run.frames(10);
        assertFalse(screen.active);

        // A tap on the arrived character plays its unlock; the unlock screen follows.
        run.frames(30);
        closeDialogs(run);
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

        // Characters 0 and 1 make up set 0: closing the unlock shows the completed collection,
        // whose button pays the set's reward.
        // (The set's scripted popup over it is read first.)
        int reward = Inventory.getConsumable(2);
        CollectionScreen collection = CollectionScreen.getCollectionComplete();
        for (int n = 0; n < 3 && !collection.active; n++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(20);
        }
        assertTrue(collection.active);
        run.frames(10);
        run.tapElement(collection, 6);
        run.frames(10);
        assertEquals(reward + 1, Inventory.getConsumable(2));
        closeDialogs(run);

        // Upgrade: the same slot now opens the upgrade panel (the level script of the park opens
        // upgrades: its flag is set here). Too little magic for the items: refused.
        city.pendingExit = true;
        openCharacter(run);
        assertTrue(purchase.active);
        Inventory.addResource(1, 10 - Inventory.getAmount(1));
        run.tapElement(purchase, 20);
        run.frames(10);
        assertFalse(hero.isUpgrading());
        assertTrue(BonusQuestScreen.getInstance().active);
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(20);
        // With the 30 magic the upgrade asks, it is paid and its timer runs.
        Inventory.addResource(1, 30);
        run.tapElement(purchase, 20);
        run.frames(10);
        assertTrue(hero.isUpgrading());
        assertEquals(10, Inventory.getAmount(1));
        assertEquals(1, screen.mode);
        run.tapElement(screen, 21);
        run.frames(5);
        run.tapElement(screen, 25);
        run.frames(10);
        assertEquals(2, hero.getLevel());
        assertFalse(hero.isUpgrading());
        assertTrue(ItemInfoScreen.getInstance().active);
    }
}
