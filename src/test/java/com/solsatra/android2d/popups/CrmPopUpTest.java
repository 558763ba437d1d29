package com.solsatra.android2d.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.GloftDMKP.InGameBrowserActivity;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.OptionsMenu;
import com.solsatra.android.GAND.screens.PurchaseMenu3;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.android.GAND.social.CrmBanTest;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.SocialJobTest;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.impression.GameHub;
import com.solsatra.gllib.test.MidletRunner;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 18 (issue 10), from the city with the federation connected: the version check offers an update that the player
 * may put off; a CRM pop-up (shown as GameHub shows one) is downloaded, then shown in its web view; closed through its
 * "exit:" link, it lets the next one show, whose "browser:" link opens the in-game browser; customer care opens its
 * page once, and offline it only says it needs the network.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CrmPopUpTest {
    @After
    public void clearSetting() {
        // Runs even when the test fails, so the property cannot leak into other tests in the same
        // JVM.
        System.clearProperty("servers.eve.status");
    }

    @Test
    public void updateOfferPopUpLinkAndCustomerCare() throws Exception {
        // Set before the game goes online and left set through the reconnect below, where the
        // update must still be optional.
        System.setProperty("servers.eve.status", "optional");
        GameRun run = CrmBanTest.online(GameRun.inCity());

        // The optional update is offered where the game checks the ban state; back puts it off.
        assertTrue(Banning.isUpdateOptional());
        // handleBan is called directly; the offer is expected as the top visible layer within 5
        // frames.
        DmkOnline.handleBan();
        run.frames(5);
        GUILayer offer = ScreenManager.getTopVisibleLayer();
        assertEquals("MessageDialog", offer.getClass().getSimpleName());
        run.key(KeyEvent.KEYCODE_BACK);
        assertNotSame("an optional update can be put off", offer, ScreenManager.getTopVisibleLayer());
        // A Facebook login and the logout from the options connect again, with another version answer: the update is
        // still offered.
        SocialJobTest.login(run);
        SocialJobTest.openOptions(run);
        OptionsMenu.getInstance().onCommand(12);
        // Waits for two things: the logout, and the federation being ready again after
        // reconnecting.
        assertTrue(run.until(() -> !DmkOnline.isLoggedIn() && DmkOnline.isFederationReady(), 60));
        run.frames(30);
        assertTrue(Banning.isUpdateOptional());

        // A pop-up not yet on the device is downloaded first, then shown over the game (whose window has the focus,
        // as on a device).
        windowFocus(run);
        JSONObject popUp = new JSONObject().put("popup_id", "news").put("campaign_id", "c1");
        // The first call only starts the download and returns its code. Once ErrorLog reports
        // "news" available, the same call returns E_SUCCESSFUL and loads the page.
        assertEquals(StorageStatus.E_FILE_DOWNLONDING.code, GameHub.getInstance().showPopup(popUp));
        assertTrue(run.until(() -> ErrorLog.isAvailable("news"), 300));
        assertEquals(StorageStatus.E_SUCCESSFUL.code, GameHub.getInstance().showPopup(popUp));
        WebView page = GuiBar.getInstance().component.webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/index.html?"));

        // The page finishes loading (as the device's web view reports) and the player closes it through its own
        // "exit:" link: the next pop-up is downloaded and shown, not refused as another still active.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "exit:");
        JSONObject next = new JSONObject().put("popup_id", "sale").put("campaign_id", "c2");
        // A second pop-up must start downloading instead of being refused, which shows the "exit:"
        // link closed the first one.
        assertEquals(StorageStatus.E_FILE_DOWNLONDING.code, GameHub.getInstance().showPopup(next));
        assertTrue(run.until(() -> ErrorLog.isAvailable("sale"), 300));
        assertEquals(StorageStatus.E_SUCCESSFUL.code, GameHub.getInstance().showPopup(next));
        // Read again because the shown pop-up may use a new WebView.
        page = GuiBar.getInstance().component.webView;

        // The player follows the page's link to a "browser:" address: the in-game browser opens it.
        startedBrowsers(run);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "browser:http://store.example/news");
        assertEquals("[http://store.example/news]", startedBrowsers(run).toString());

        // Customer care (the button of PurchaseMenu3) opens its page once.
        CrmBanTest.startedPages(run);
        PurchaseMenu3.getInstance().onCommand(11);
        java.util.List<String> pages = CrmBanTest.startedPages(run);
        assertEquals(1, pages.size());
        // The page must start with the app property URL-CC.
        assertTrue(pages.get(0).startsWith(GLLib.getAppProperty("URL-CC")));

        // Offline, it only says that it needs the network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the game.
        shadowOf(cm).setActiveNetworkInfo(null);
        run.frames(10);
        GUILayer before = ScreenManager.getTopVisibleLayer();
        PurchaseMenu3.getInstance().onCommand(11);
        run.frames(2);
        assertEquals(Collections.emptyList(), CrmBanTest.startedPages(run));
        // Offline, no page starts and a new top layer appears, which must be a MessageDialog.
        assertNotSame(before, ScreenManager.getTopVisibleLayer());
        assertEquals("MessageDialog", ScreenManager.getTopVisibleLayer().getClass().getSimpleName());
    }

    /** The window manager gives the game's window the focus. */
    private static void windowFocus(GameRun run) throws Exception {
        Object root = run.game.getWindow().getDecorView().getViewRootImpl();
        // ViewRootImpl is hidden API, so windowFocusChanged is looked up and called by reflection.
        // The main looper is then idled so the posted focus messages are handled.
        root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The addresses the in-game browsers started since the last look were asked to open. */
    private static java.util.List<String> startedBrowsers(GameRun run) {
        java.util.List<String> urls = new java.util.ArrayList<String>();
        // Drains every started activity until none is left and keeps the "url" extra of those
        // aimed at InGameBrowserActivity. Starts of other activities are consumed and dropped.
        for (Intent i; (i = shadowOf(run.game).getNextStartedActivity()) != null;) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(InGameBrowserActivity.class.getName())) {
                urls.add(i.getStringExtra("url"));
            }
        }
        return urls;
    }
}
