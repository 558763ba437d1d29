package com.solsatra.android.GAND.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.gllib.test.MidletRunner;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 18 (issue 10), the user's ban, from the city: the federation refuses the account (Janus answers 403, stand-in
 * setting servers.janus.banned): the game says the account's permissions were removed, turns its online storage off,
 * and the dialog's button opens customer care.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UserBanTest {
    /**
     * System properties are shared by the whole JVM, so clearing it after each test keeps later
     * tests from being banned.
     */
    @After
    public void clearSetting() {
        System.clearProperty("servers.janus.banned");
    }

    @Test
    public void bannedAccountIsToldAndSentToCustomerCare() {
        // Set before the game goes online, so the first authorization is already refused.
        System.setProperty("servers.janus.banned", "true");
        GameRun run = CrmBanTest.online(GameRun.inCity());

        assertTrue(Banning.isFullPermissionRemoved());
        assertFalse(DmkOnline.isFederationReady());
        assertFalse("online storage is off", RmsStore.isFederationEnabled());
        GUILayer ban = ScreenManager.getTopVisibleLayer();
        assertEquals("MessageDialog", ban.getClass().getSimpleName());
        // This first call drains the pages started so far; the call after the tap sees only what
        // the tap started.
        CrmBanTest.startedPages(run);
        run.tapElement(ban, 9);
        List<String> pages = CrmBanTest.startedPages(run);
        // Exactly one page: the tap must not open customer care twice.
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).startsWith(GLLib.getAppProperty("URL-CC")));
    }
}
