package com.solsatra.android.GAND.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.test.MidletRunner;
import com.solsatra.glads.GLAds;
import com.solsatra.iap.Billing;

import example.servers.FederationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 12 (issues 10, 16): the cash shop's store packs, a pack's in-app purchase that ends unpaid, the gem exchange and
 * the rewarded video, run from the city the way a player reaches them. The cash shop asks the billing library for its
 * catalogue; a pack's purchase reaches the billing stand-in, which answers unpaid: nothing is granted. The ad stand-in's
 * network pays a watched video into the player's standard profile, which the game pays out once. The build store's
 * restricted items stay blocked by their licence check once the online features are on.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ShopJobsTest {
    private static final int MAGIC = 1, GEMS = 2;
    private static final int SHOP_CASH_BUTTON = 10, COINS_TAB = 3, CLOSE = 4, AMOUNT_NEEDED = 19;
    private static final int RESTRICTED_ATTRACTION = 5;

    @Test
    public void cashShopUnpaidPurchaseGemExchangeAndRewardedVideo() {
        GameRun run = GameRun.inCity();
        IapStateMachine iap = IapStateMachine.getInstance();
        assertTrue("in-app purchases run on the device", iap.isEnabled());

        // The end of the tutorial chain turns the online features on (quest 7, operation 58); then the player logs in
        // with Facebook from the options (the federation connects): the ad network knows him by the Facebook id the
        // game gives it. The options menu hides its Facebook button in this build (OptionsMenu.refreshButtons): its
        // handler is called.
        run.closeTutorialNotices();
        run.playTutorialChain();
        assertTrue("the chain turned the online features on", DmkOnline.getInstance().unlocked);
        // The city's first visitor (its event timer, 20 to 40 s of the clock) and its achievement notice, which would
        // otherwise come over one of the taps below.
        run.meetFirstVisitor();

        // The HUD's store: attraction 5, a restricted item (CityBuilding.isRestricted), stays blocked by its licence
        // check with the online features on; its card's buy button starts no placement. No quest makes the store sell
        // it (assets-src/quests.txt: operation 40 only for attraction 1): its store lock is lifted here, so that the
        // licence check alone holds it.
        ShopManager.unlockItem(0, ShopManager.findIndexByItemId(0, RESTRICTED_ATTRACTION));
        StorePanel store = StorePanel.getInstance();
        run.tapElement(QuickHud.getInstance(), 12);
        assertTrue(run.until(() -> store.active && store.isIdle() && store.bounds.y + store.getScrollPane(4).bounds.y == 300, 100));
        LevelInfoPanel restricted = GameRun.storeCard(RESTRICTED_ATTRACTION);
        assertNotNull("the store lists attraction 5", restricted);
        run.tapCard(restricted, 5);
        run.frames(10);
        assertNull("its buy button starts no placement", com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getBuilding());
        assertTrue("the store stays open", store.active);
        run.tapElement(store, 5);
        assertTrue(run.until(() -> !store.active && QuickHud.getInstance().active, 60));
        run.frames(30);

        run.tapElement(ScreenManager.getLayer(1), 0);
        run.frames(6);
        run.tapElement(PauseMenuLayer.getInstance(), 6);
        assertTrue(run.until(() -> OptionsMenu.getInstance().active, 30));
        OptionsMenu.getInstance().onCommand(12);
        assertTrue("the federation connects", run.until(DmkOnline::isFederationReady, 60));
        run.frames(10);
        run.pause();
        run.resume();
        assertTrue("the login reward", run.until(() -> ScreenManager.getLayer(21).active, 150));
        run.key(KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 3 && !QuickHud.getInstance().active; i++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(10);
        }
        assertTrue(run.until(() -> QuickHud.getInstance().active, 60));
        run.frames(30);
        int gems = Inventory.getResourceAmount(GEMS), magic = Inventory.getResourceAmount(MAGIC);

        // The HUD's cash button: the cash shop slides its six store packs in, with the store's catalogue.
        ShopState shop = ShopState.getInstance();
        ScrollPane packs = shop.getScrollPane(7);
        run.tapElement(ScreenManager.getLayer(1), SHOP_CASH_BUTTON);
        assertTrue("the HUD's cash button opens the cash shop", run.until(() -> shop.active && shop.isIdle(), 60));
        assertEquals(0, shop.shopMode);
        assertEquals("six store packs", 6, cards(shop).items.size());
        assertTrue("the packs slide onto the screen", run.until(() -> Math.abs(packs.bounds.y - packs.defaultValues[3]) <= 25, 30));
        assertEquals("the store's catalogue came from the billing library", 10, iap.state);
        assertEquals(Billing.getItemCount("Cash") + Billing.getItemCount("Coin"), iap.items.size());

        // A pack's buy button: the purchase of its store item reaches the billing library, which answers unpaid. The
        // player is told it was not paid; no gem is added.
        card(shop, 1).onCommand(6);
        assertTrue(run.until(() -> ScreenManager.getTopVisibleLayer() instanceof MessageDialog, 30));
        assertEquals("the pack's store item reached the billing library", 1, Billing.getPurchasedIndex());
        assertEquals("Cash", Billing.getPurchasedType());
        assertEquals("it ended unpaid", 3, iap.state);
        assertEquals(iap.getErrorMessage(Billing.RESULT_NOT_PAID), ScreenManager.getTopVisibleLayer().getLabel(4).text);
        assertEquals("nothing was granted", gems, Inventory.getResourceAmount(GEMS));
        // A tap on its button asks the store again and the cash shop's catalogue is shown anew (ReloadListener).
        run.tapElement(ScreenManager.getTopVisibleLayer(), 9);
        assertTrue(run.until(() -> shop.isIdle() && !(ScreenManager.getTopVisibleLayer() instanceof MessageDialog), 60));

        run.tapElement(ActionBarScreen.getInstance(), COINS_TAB);
        assertTrue(run.until(() -> shop.shopMode == 1 && shop.isIdle(), 60));

        // Offer 0 trades 10 gems for 1000 magic (counted at once: the city's attraction goes on paying magic).
        magic = Inventory.getResourceAmount(MAGIC);
        card(shop, 0).onCommand(6);
        assertEquals(gems - 10, Inventory.getResourceAmount(GEMS));
        assertEquals(magic + 1000, Inventory.getResourceAmount(MAGIC));
        run.frames(10);
        assertTrue("the exchange is shown done", PackPurchaseScreen.getInstance().active);
        run.tapElement(PackPurchaseScreen.getInstance(), 18);
        assertFalse(PackPurchaseScreen.getInstance().active);

        // Offer 5 costs 500 gems: refused; the shop moves to the cash tab and shows what is missing.
        magic = Inventory.getResourceAmount(MAGIC);
        card(shop, 5).onCommand(6);
        assertEquals(magic, Inventory.getResourceAmount(MAGIC));
        assertTrue(run.until(() -> shop.shopMode == 0 && shop.isIdle(), 60));
        assertEquals(gems - 10, Inventory.getResourceAmount(GEMS));
        assertTrue("the missing gems are shown", shop.getLabel(AMOUNT_NEEDED).isVisible());
        assertTrue("the packs slide onto the screen", run.until(() -> Math.abs(packs.bounds.y - packs.defaultValues[3]) <= 25, 30));

        // Back returns to the coins tab the refused exchange came from.
        run.tapElement(shop, CLOSE);
        assertTrue(run.until(() -> shop.shopMode == 1 && shop.isIdle(), 60));

        // The rewarded video of the offer tab. This build hides the tab's button (ShopState.updateButtons shows it
        // only while !GameLauncher.isReady()): the panel is shown and its button pressed through their own handlers.
        // The age gate of this run recorded a child, who may not see ads: no video, no reward. An adult's video is
        // paid by the ad network into his standard profile, which the game reads back and pays, once.
        shop.showMode(3, null);
        GUILayer videos = cards(shop).getItem(0);
        assertTrue(videos instanceof WatchVideosLayer);
        videos.onCommand(8);
        assertFalse(DmkOnline.getSettings().adsRewarded);
        assertTrue("can't play now", run.until(() -> ScreenManager.getTopVisibleLayer() instanceof MessageDialog, 10));
        run.key(KeyEvent.KEYCODE_BACK);
        UserAge.setUserAge(30, 0);
        videos.onCommand(8);
        assertTrue("the store closes for the video", run.until(() -> !shop.active, 60));
        // The standard profile's refresh pays the network's credit only into a city read from the save
        // (StandardProfileRefresher), which a new player's first city is not: hidden (saved) and restarted, the game
        // pays it.
        run.frames(30);
        run.pause();
        run.resume();
        RmsManager.showRestartDialog(true);
        run.restart();
        assertTrue("the video's reward is paid", run.until(
                () -> Inventory.getResourceAmount(GEMS) == gems - 10 + GLAds.VIDEO_REWARD_GEMS, 300));
        String account = OnlineManager.federationWorker.getCredentialId();
        assertTrue("the game spent the network's credit", run.until(
                () -> FederationServer.getValue(account, "me").body.contains("\"ads_Reward_Gem\":0"), 60));
        DmkOnline.refreshProfile();
        run.frames(60);
        assertEquals("once", gems - 10 + GLAds.VIDEO_REWARD_GEMS, Inventory.getResourceAmount(GEMS));
    }

    /**
     * Find 25: a card of the building screen's map (ItemSlotMenu) drawn locked, once bound again to a buyable item, is
     * drawn opaque and untinted. Nothing in this build lists these cards, so the test binds a copy of the card itself
     * and locks it as the building screen's auto mode does (another item selected).
     */
    @Test
    public void mapCardReboundToBuyableItemLooksAvailable() {
        GameRun run = GameRun.inCity();
        run.frames(10);
        int slot = 0, item = ShopManager.getItemId(1, slot);
        assertFalse("a buyable item", ShopManager.isOwned(1, slot) || ShopManager.isCountLow(1, slot));
        ItemSlotMenu card = (ItemSlotMenu) ItemSlotMenu.getInstance().setFocusable(true);
        BuildingScreen screen = BuildingScreen.getInstance();
        screen.autoMode = true;
        screen.selectedIndex = item + 1;
        card.bindItem(item, slot);
        assertTrue("locked, it looks unavailable", card.getComponent(3).highlighted);
        screen.autoMode = false;
        card.bindItem(item, slot);
        assertFalse(card.getComponent(3).highlighted);
        assertEquals(255, card.getComponent(3).getAlpha());
    }

    private static ListContainer cards(ShopState shop) {
        return (ListContainer) shop.getScrollPane(7).content;
    }

    private static ExchangeMenu card(ShopState shop, int offer) {
        return (ExchangeMenu) cards(shop).getItem(offer);
    }
}
