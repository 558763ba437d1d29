package com.solsatra.android.GAND.GloftDMKP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.gllib.test.MidletRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 18, the in-game browser: a CRM pop-up's "browser:" link opens a page over the game and the back key returns to
 * the game; a page that fails to load says so and closes; a "survey:" link opens a survey whose redirect hands its
 * reward code back, and a second page asked for while the browser is up is not opened.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InGameBrowserTest {
    private GameRun run;

    @Before
    public void launch() {
        run = GameRun.launch();
    }

    /** The browsers the game started since the last look (it also starts its permission request). */
    private List<Intent> browsersStarted() {
        List<Intent> browsers = new ArrayList<Intent>();
        // Empties the queue of started activities; other intents, such as the permission request,
        // are skipped.
        for (Intent intent; (intent = shadowOf(run.game).getNextStartedActivity()) != null;) {
            if (intent.getComponent().getClassName().equals(InGameBrowserActivity.class.getName())) {
                browsers.add(intent);
            }
        }
        return browsers;
    }

    /** The browser the game started, built as the system builds it. */
    private ActivityController<InGameBrowserActivity> opened() {
        List<Intent> browsers = browsersStarted();
        // Exactly one browser must have been started.
        assertEquals(1, browsers.size());
        return Robolectric.buildActivity(InGameBrowserActivity.class, browsers.get(0)).setup();
    }

    private static WebView page(InGameBrowserActivity browser) {
        ViewGroup content = (ViewGroup) browser.findViewById(android.R.id.content);
        // The page is the first child of the first view under the content frame.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** After finish() the system pauses, stops and destroys the browser. */
    private static void close(ActivityController<InGameBrowserActivity> browser) {
        assertTrue(browser.get().isFinishing());
        // exitReason and isRunning are checked only after destroy has run.
        browser.pause().stop().destroy();
    }

    @Test
    public void popUpLinkOpensThePageAndBackReturnsToTheGame() {
        InGameBrowserActivity.openUrl("http://store.example/support/faq");
        ActivityController<InGameBrowserActivity> browser = opened();
        assertEquals("http://store.example/support/faq", shadowOf(page(browser.get())).getLastLoadedUrl());

        // Back is sent to the browser activity, not to the game.
        browser.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        close(browser);
        assertEquals("UserClosed", InGameBrowserActivity.exitReason);
        assertNull(InGameBrowserActivity.rewardCode);
        assertFalse(InGameBrowserActivity.isRunning);
    }

    @Test
    public void pageThatFailsToLoadSaysSoAndCloses() {
        InGameBrowserActivity.openUrl("http://store.example/support/gone");
        ActivityController<InGameBrowserActivity> browser = opened();
        WebView page = page(browser.get());

        // Reports the load failure through the page's own client, as the WebView would.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "http://store.example/support/gone");
        // Runs the work posted to the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The page could not be loaded", String.valueOf(shadowOf(error).getMessage()));
        assertEquals(View.INVISIBLE, page.getVisibility());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        close(browser);
        assertEquals("LoadPageFailed", InGameBrowserActivity.exitReason);
    }

    @Test
    public void surveyRedirectGivesItsRewardAndASecondPageWaits() {
        InGameBrowserActivity.openSurvey("http://store.example/survey?campaign=c1");
        ActivityController<InGameBrowserActivity> browser = opened();
        WebView page = page(browser.get());

        InGameBrowserActivity.openUrl("http://store.example/other");
        // Asked for while the survey is open; no browser intent may follow.
        assertTrue("no second browser while one is up", browsersStarted().isEmpty());

        // The survey page ends by navigating to the redirect prefix with its result.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "exit:survey:R42"));
        close(browser);
        assertEquals("R42", InGameBrowserActivity.rewardCode);
        assertEquals("SurveyCompleted", InGameBrowserActivity.exitReason);
    }
}
