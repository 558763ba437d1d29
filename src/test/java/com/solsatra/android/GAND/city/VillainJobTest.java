package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.gllib.test.MidletRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Villains and battles (issue 10, job 11), run from the city the way a player reaches them; own class, own JVM. */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VillainJobTest {
    /**
     * Job 11: a villain that walks in keeps its place (a second one is refused while it waits); beaten or not, once
     * its minigame has been played the boss timer brings a villain of that kind back by itself a day later; one that
     * nobody taps goes away after its two hours.
     */
    @Test
    public void villains() {
        GameRun run = GameRun.inCity();
        CityManager city = MinigameJobsTest.closeScreens(run);
        Pedestrian villain = city.spawnVillain(0);
        assertNotNull("the villain arrives", villain);
        assertEquals("it stands at the villains' spot, offering its minigame", 4, villain.interactionType);
        assertEquals("a second villain is refused while the first waits", null, city.spawnVillain(1));
        MinigameJobsTest.tapVillain(run, city, villain);
        assertEquals("tapping it starts its minigame", 29, city.currentMinigame);
        GUILayer result = MinigameJobsTest.play(run, city, 29, false);
        assertTrue("the minigame ends", run.until(() -> result.active, 600));
        MinigameJobsTest.closeResult(run, result);
        // the player comes back three hours later, then a day later: the boss timer sends the villain again
        MinigameJobsTest.passTime(run, 3 * 3600000L);
        assertEquals("no villain before the boss timer runs out", -1, city.lastMenuAction);
        MinigameJobsTest.passTime(run, 27 * 3600000L);
        assertTrue("the boss timer brings the villain back", run.until(() -> MinigameJobsTest.findVillain(city) != null, 30));
        Pedestrian again = MinigameJobsTest.findVillain(city);
        assertEquals("the same kind as the minigame played", 29, again.characterType);
        MinigameJobsTest.passTime(run, 3 * 3600000L);
        assertTrue("left alone, it goes away after its time", run.until(() -> !city.entities.contains(again) && city.lastMenuAction == -1, 30));
    }
}
