package com.solsatra.android.GAND.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.GloftDMKP.GloftDMKP;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.gllib.sound.SoundManager;
import com.solsatra.gllib.test.MidletRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Job 13 (issue 10): the settings, run from the city the way a player reaches them: the HUD's options button opens
 * the pause bar, its settings button the options menu; from there the settings page (sound, music, push, language),
 * the about page (credits, help topics), the help site and, after a level up, the rate-the-game prompt. The game has
 * no vibration switch on any page (Analytics' vibration flag is only saved and loaded with the options record). In
 * language 17 the parade screen, closed, lets the city run again (issue 37, find 11).
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsJobTest {
    private static final int XP = 0, MUSIC = 12;

    @Test
    public void soundMusicPushHelpCreditsRateAndLanguage() {
        GameRun run = GameRun.inCity();
        run.closeTutorialNotices();

        PauseMenuLayer pause = PauseMenuLayer.getInstance();
        OptionsMenu options = OptionsMenu.getInstance();
        tap(run, ScreenManager.getLayer(1), 0);
        assertTrue(pause.active);
        tap(run, pause, 6);
        assertTrue(options.active);

        // Settings page: sound off and on, the music volume slider, push off (already off: nothing), on, off.
        PushSettingsScreen settings = PushSettingsScreen.getInstance();
        tap(run, options, 7);
        assertTrue(settings.active);
        Shop audio = Shop.getInstance();
        tap(run, settings, 5);
        assertTrue(audio.active);
        tap(run, audio, 7);
        assertFalse(Analytics.isAudioEnabled());
        tap(run, audio, 6);
        assertTrue(Analytics.isAudioEnabled());
        int[] r = rect(audio, 9);
        run.tap(r[0] + (r[2] - r[0]) / 4, (r[1] + r[3]) / 2);
        assertTrue("the music slider lowers the music", Analytics.getMusicVolume() < 50);
        tap(run, audio, 3);
        assertFalse(audio.active);
        tap(run, settings, 11);
        assertFalse(Notifications.isEnabled());
        tap(run, settings, 10);
        assertTrue(Notifications.isEnabled());
        tap(run, settings, 11);
        assertFalse(Notifications.isEnabled());
        tap(run, settings, 4);
        assertFalse(settings.active);

        // About page: the credits, then a help topic, back to the options.
        ConfirmScreen3 about = ConfirmScreen3.getInstance();
        HelpScreen help = HelpScreen.getInstance();
        tap(run, options, 5);
        assertTrue(about.active);
        tap(run, about, 5);
        assertTrue("the credits", help.active);
        tap(run, help, 3);
        assertTrue(about.active);
        tap(run, about, 7);
        tap(run, FriendsMenuElement.getInstance(), 17);
        assertTrue("help topic 0", help.active);
        run.key(KeyEvent.KEYCODE_BACK);
        tap(run, FriendsMenuElement.getInstance(), 19);
        tap(run, about, 4);
        assertTrue(options.active && !about.active);

        // The help site opens in the browser.
        tap(run, options, 6);
        Intent site = shadowOf(run.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://legal.example/help?lang=en", site.getDataString());
        tap(run, options, 4);
        tap(run, pause, 4);
        assertFalse(pause.active);

        // A level up asks the player to rate the game; rating opens the store page. XP counts once the city holds a
        // character (CityManager.placeUnit sets cityLoaded, jobs 5 and 8); the XP is that of a few collections.
        CityManager.getCurrentCity().cityLoaded = true;
        int level = LevelManager.getNextLevel();
        Inventory.addResource(XP, 100);
        assertTrue(LevelManager.getNextLevel() > level);
        assertTrue(run.until(() -> Rewards.getInstance().active, 30));
        tap(run, Rewards.getInstance(), 7);
        Intent store = shadowOf(run.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=com.solsatra.android.GAND.GloftDMKP"));
        // Who rated is not asked again at the next level up.
        Inventory.addResource(XP, 200);
        run.frames(10);
        assertFalse(Rewards.getInstance().active);

        // The level-up notices are closed.
        for (int i = 0; i < 4 && ScreenManager.getLayer(31).active; i++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(15);
        }

        // Language: French is picked from the list (saved at once); leaving the list loads its texts.
        tap(run, ScreenManager.getLayer(1), 0);
        assertTrue(pause.active);
        tap(run, pause, 6);
        tap(run, options, 7);
        tap(run, settings, 6);
        ItemListScreen2 languages = ItemListScreen2.getInstance();
        assertTrue(languages.active);
        LanguageScreen french = (LanguageScreen) ((Group) languages.getScrollPane(4).content).getLayer(1);
        assertEquals(1, french.languageId);
        french.onCommand(2);
        assertEquals(1, StringTable.getLanguage());
        assertTrue("the loading notice goes", run.until(() -> !ScreenManager.getLayer(9).active, 150));
        tap(run, languages, 3);
        assertFalse(languages.active);
        assertEquals(1, StringTable.getLanguage());

        // Language 17: the parade screen pauses the city while it is open and lets it run again once closed. No text
        // pack of language 17 ships, so the list does not offer it and the test sets it; the shipped city has no parade
        // building (28), so the screen is opened for the city's first building, the one
        // LevelManager.selectCurrentCharacter falls back to.
        tap(run, settings, 4);
        tap(run, options, 4);
        tap(run, pause, 4);
        assertFalse(pause.active);
        StringTable.setLanguage(17);
        ParadeScreen parade = ParadeScreen.getInstance();
        parade.openWithProfile(CityManager.getCurrentCity().findBuildingById(0, 0), false);
        assertTrue(run.until(() -> parade.active, 30));
        assertTrue("the city waits under the parade screen", com.solsatra.android.GAND.city.CityManager.isPaused());
        run.key(KeyEvent.KEYCODE_BACK);
        assertTrue(run.until(() -> !parade.active, 30));
        assertFalse("the city runs again", com.solsatra.android.GAND.city.CityManager.isPaused());
    }

    /**
     * The game comes back while another app's music plays, so only its "SFX" sounds play; it comes back again once that
     * music has stopped, and its own music plays again (issue 39, find 35). The engine's resume is called as the
     * activity's resume calls it.
     */
    @Test
    public void musicPlaysAgainOnceOtherMusicStopped() {
        GameRun.inCity();
        ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        audio.setIsMusicActive(true);
        GloftDMKP.gameCore.onResume();
        Analytics.loadSound(MUSIC);
        assertTrue(SoundManager.playSound(MUSIC, 1, 100, 0, false, 0, 0) < 0);
        audio.setIsMusicActive(false);
        GloftDMKP.gameCore.onResume();
        assertTrue(SoundManager.playSound(MUSIC, 1, 100, 0, false, 0, 0) >= 0);
    }

    private static int[] rect(GUILayer layer, int element) {
        int[] r = new int[4];
        ((GuiElement) layer.getElement(element)).getRectOnGui(r, (int) layer.bounds.x, (int) layer.bounds.y);
        return r;
    }

    /** Taps a button of a layer at its centre, through the view, and lets the screens settle. */
    private static void tap(GameRun run, GUILayer layer, int button) {
        int[] r = rect(layer, button);
        run.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
        run.frames(2);
    }
}
