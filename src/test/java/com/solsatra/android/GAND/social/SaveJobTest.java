package com.solsatra.android.GAND.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.test.MidletRunner;

import example.servers.FederationServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 14 (issue 10): the game saves itself into the app's files (DMK_*.rms) once the first quest has turned saving on
 * and whenever it is hidden; the game's own restart (the restart dialog, then loading, logo and title again) reads the
 * city and the economy back from those files; an account with no savegame resets to a new game (all files deleted,
 * dialog 8314, the restart), which starts with the tutorial again. Once the tutorial chain has turned the online
 * features on and the federation is connected (job 15), the cloud check uploads a savegame the cloud lacks, keeps and
 * uploads a local one that is further on, and offers the choice when the two went different ways: keeping the local
 * game uploads it; keeping the cloud's, offered by a login's cloud check, restores it and restarts.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SaveJobTest {
    private static final int MAGIC = 1, GEMS = 2, CONFLICT = 103, OVERWRITE = 111, KEEP_LOCAL = 9, KEEP_CLOUD = 13, INVITE = 11;

    @Test
    public void autosaveResumeAfterRestartAndResetToNewGame() throws Exception {
        GameRun run = GameRun.inCity();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File economy = new File(files, "DMK_Economy.rms");
        assertFalse("a new game saves no progress during the tutorial", economy.exists());
        run.closeTutorialNotices();
        assertTrue("quest 1 turns saving on (quest op 55)", CatalogHolder.questManager.needsSave());
        assertTrue("its end saves the progress", economy.exists() && new File(files, "DMK_City.rms").exists());

        // Hiding the game saves it (GameEvents.onHideNotify).
        Inventory.addResource(MAGIC, 1234);
        int saved = Inventory.getResourceAmount(MAGIC);
        byte[] before = Files.readAllBytes(economy.toPath());
        run.pause();
        run.resume();
        assertFalse("the economy file holds the new magic", Arrays.equals(before, Files.readAllBytes(economy.toPath())));

        // The game's own restart reads the save back: magic earned after the save is gone, the tutorial does not return.
        Inventory.addResource(MAGIC, 1000);
        RmsManager.showRestartDialog(true);
        run.restart();
        assertEquals(saved, Inventory.getResourceAmount(MAGIC));
        run.frames(60);
        assertFalse(TutorialScreen.getInstance().active || StorePanel.getInstance().active);

        // A savegame handed over on an account switch is used only when whole: the files just saved pass, a set that
        // lacks a file, holds empty metadata or another product's id is refused (and the game reset instead).
        byte[][] mine = RmsManager.readAllFiles();
        assertTrue(RmsManager.isSavegameValid(mine));
        assertFalse(RmsManager.isSavegameValid(Arrays.copyOf(mine, mine.length - 1)));
        byte[][] broken = mine.clone();
        int metadata = RmsManager.indexOfFile("SavegameMetadata");
        broken[metadata] = new byte[0];
        assertFalse(RmsManager.isSavegameValid(broken));
        broken[metadata] = mine[metadata].clone();
        broken[metadata][7]++;
        assertFalse("another product's savegame", RmsManager.isSavegameValid(broken));

        // The tutorial chain's end turns the online features on (quest 7, operation 58), and the federation connects
        // (ConnectivityListener). The cloud check (the login's sync step) on the device's anonymous account: the cloud
        // has no savegame yet, so this one is uploaded. Cloud saves do not hang on the dynamic lighting switch, here
        // off (a config's setting: no screen of the game sets it, so the test does).
        run.playTutorialChain();
        assertTrue(run.until(DmkOnline::isFederationConnected, 60));
        String account = OnlineManager.federationWorker.getCredentialId();
        FeatureFlags.dynamicLightEnabled = false;
        DmkOnline.continueWithAlternate();
        assertTrue(run.until(() -> uploaded(account, 0), 60));
        // One more hard-value action here: the local game is further on, kept and uploaded.
        MilestoneList local = DmkOnline.getInstance();
        local.addLevelEvent(2);
        long first = cloudTime(account);
        DmkOnline.continueWithAlternate();
        assertTrue(run.until(() -> uploaded(account, first), 60));
        // The games went different ways (the last actions differ): the choice is offered; keeping the local game
        // uploads it.
        diverge(local, 3);
        long second = cloudTime(account);
        DmkOnline.continueWithAlternate();
        chooseInConflict(run, KEEP_LOCAL);
        assertTrue(run.until(() -> uploaded(account, second), 60));
        assertEquals(3, lastLevelEvent(local));
        // Again, and the player logs in with Facebook, here from the friends list's invite button (the list, reached
        // from the debug page only, is pressed through its handler, as the options' button is in SocialJobTest.login).
        // Told of the success, the list shows the player logged in: its invite button reads as for a logged-in player.
        // The login's own cloud check finds the conflict once the login reward is closed, and the cloud's game is
        // kept: its files replace the local ones, the restart is asked for and stays asked while the game goes on, and
        // the game restarts with them and saves again.
        diverge(local, 4);
        FriendListContainer list = FriendListContainer.getInstance();
        list.onCommand(INVITE);
        SocialJobTest.loginCompletes(run);
        assertEquals(StringTable.getString(8214), SocialJobTest.buttonText(list.getComponent(INVITE)));
        run.key(KeyEvent.KEYCODE_BACK);
        chooseInConflict(run, KEEP_CLOUD);
        assertFalse("no save until the restart", RmsManager.saveAllowed);
        DialogManager dm = DialogManager.getInstance();
        assertTrue(run.until(() -> !dm.loading && !dm.enterPending, 300));
        run.frames(60);
        run.restart();
        assertEquals(3, lastLevelEvent(DmkOnline.getInstance()));
        assertTrue("saving is on again", RmsManager.saveAllowed);
        // The online mode holds across the restart (the social record keeps it), with the federation, and the city
        // read from the save gives the standard profile the player's stats.
        assertTrue(DmkOnline.isOnlineEnabled());
        assertTrue(run.until(DmkOnline::isFederationConnected, 60));
        String player = OnlineManager.federationWorker.getCredentialId();
        assertTrue(run.until(() -> FederationServer.getValue(player, "me").body.contains("\"_player_level\""), 60));

        // An account with no savegame: every file is deleted and the game restarts as a new one.
        new SavegameSwitchCallback(null, null, null).onData(null);
        assertFalse(economy.exists());
        assertFalse("no save while the reset waits for its restart", RmsManager.saveAllowed);
        run.frames(5);
        confirm(run);
        run.restart();
        assertEquals(0, Inventory.getResourceAmount(MAGIC));
        assertTrue("the tutorial again", run.until(() -> TutorialScreen.getInstance().active, 150));
        assertTrue(RmsManager.saveAllowed);

        // A reset's amounts (as RmsManager.resetWithMagic keeps them: 50 gems, 5 more added) are applied once; a
        // second restore, as on another reload, leaves the balances as they are. Nothing in the game calls
        // restoreSavedResources (DialogManager.openMenuScreen has no caller), so the test sets them and calls it.
        Inventory.pendingGemsRestore = 50;
        Inventory.savedGems = 5;
        Inventory.restoreSavedResources();
        int magic = Inventory.getResourceAmount(MAGIC);
        assertEquals(55, Inventory.getResourceAmount(GEMS));
        Inventory.restoreSavedResources();
        assertEquals(55, Inventory.getResourceAmount(GEMS));
        assertEquals(magic, Inventory.getResourceAmount(MAGIC));
    }

    /**
     * The standard profile's cache, left empty by a refresh whose answer had no body, is not read as a profile that
     * holds no fields (issue 39, find 36).
     */
    @Test
    public void emptyProfileCacheIsNoProfile() {
        assertNotEquals(0, ProfileManager.getInstance().decryptProfile("", new JSONObject()));
    }

    /** The newest cloud savegame's time (0: none). */
    private static long cloudTime(String account) {
        long t = 0;
        for (Long v : FederationServer.cloudList(account).values()) t = Math.max(t, v);
        return t;
    }

    /** A savegame newer than the given time is in the cloud and the upload has finished. */
    private static boolean uploaded(String account, long after) {
        return cloudTime(account) > after && OnlineManager.federationWorker.pendingCallback == null;
    }

    /** The local savegame's last hard-value action becomes another level-up than the cloud's. */
    private static void diverge(MilestoneList local, int level) {
        local.actions.setElementAt(new HardValueAction(GLLib.getCurrentTime(), (byte) 3, level), local.actions.size() - 1);
        RmsManager.saveAll();
    }

    private static int lastLevelEvent(MilestoneList progress) {
        String action = progress.actions.lastElement().toString();
        return Integer.parseInt(action.substring(action.lastIndexOf(' ') + 1));
    }

    /** The cloud check shows the conflict; a choice (ConflictLayer's button) is confirmed in the overwrite prompt. */
    private static void chooseInConflict(GameRun run, int choice) {
        assertTrue(run.until(() -> ScreenManager.getLayer(CONFLICT).active, 60));
        run.frames(10);
        ScreenManager.getLayer(CONFLICT).onCommand(choice);
        assertTrue(run.until(() -> ScreenManager.getLayer(OVERWRITE).active, 30));
        ScreenManager.getLayer(OVERWRITE).onCommand(5);
        run.frames(10);
        assertFalse(ScreenManager.getLayer(CONFLICT).active);
    }

    /** Confirms the dialog on top (its button 9), as the player taps it. */
    private static void confirm(GameRun run) {
        GUILayer dialog = ScreenManager.getTopVisibleLayer();
        assertEquals("MessageDialog", dialog.getClass().getSimpleName());
        run.tapElement(dialog, 9);
    }
}
