package com.solsatra.android.GAND.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.test.MidletRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 18 (issue 10), the game's ban answer, from the city: when the federation connects, its version check (Eve,
 * stand-in setting servers.eve.status) bans this version: the dialog cannot be dismissed (back only minimizes the
 * game) and its button opens the update page. (The optional update: android2d/popups/CrmPopUpTest.)
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CrmBanTest {
    @After
    public void clearSetting() {
        // The status is a system property, which outlives the test. Clearing it keeps later tests
        // in the same JVM from being banned.
        System.clearProperty("servers.eve.status");
    }

    @Test
    public void bannedVersionCannotBeDismissedAndOpensTheUpdatePage() {
        // Set before the run starts, so that the first version answer already carries the ban.
        System.setProperty("servers.eve.status", "upgrade_required");
        GameRun run = online(GameRun.inCity());

        // The connection's version answer bans this version: the dialog comes at once and stays.
        assertTrue(Banning.isVersionBanned());
        GUILayer ban = ScreenManager.getTopVisibleLayer();
        assertEquals("MessageDialog", ban.getClass().getSimpleName());
        run.key(KeyEvent.KEYCODE_BACK);
        assertSame("a banned version cannot be dismissed", ban, ScreenManager.getTopVisibleLayer());
        // Drains the pages opened so far, so only the button's page is counted next.
        startedPages(run);
        run.tapElement(ban, 9);
        // The button opens exactly one page: the app property URL-UPDATE.
        assertEquals("[" + GLLib.getAppProperty("URL-UPDATE") + "]", startedPages(run).toString());
        // The dialog stays after its button, too.
        assertSame(ban, ScreenManager.getTopVisibleLayer());
    }

    /** The pages the game opened since the last look (VIEW intents). */
    public static java.util.List<String> startedPages(GameRun run) {
        java.util.List<String> pages = new java.util.ArrayList<String>();
        // Each started intent is returned once, then null when none are left, so the loop empties
        // the queue.
        for (Intent i; (i = shadowOf(run.game).getNextStartedActivity()) != null;) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                pages.add(String.valueOf(i.getData()));
            }
        }
        return pages;
    }

    /**
     * The device is on Wi-Fi; the tutorial notices are read and the tutorial chain played, whose end turns the online
     * features on (quest 7, operation 58), which connects the federation (ConnectivityListener).
     */
    public static GameRun online(GameRun run) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        run.closeTutorialNotices();
        run.playTutorialChain();
        // The wait ends on either outcome: a banned version may never reach a connected
        // federation.
        assertTrue(run.until(() -> DmkOnline.isFederationConnected() || Banning.isBannedOrUpdateRequired(), 60));
        run.frames(5);
        return run;
    }
}
