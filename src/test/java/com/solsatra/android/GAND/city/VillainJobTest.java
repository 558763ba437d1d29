package com.solsatra.android.GAND.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.gllib.test.MidletRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Villains and battles (issue 10, job 11), run from a new game the way a player reaches them; own class, own JVM. */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VillainJobTest {
    /**
     * Job 11: the quest chain brings a villain, which waits at its spot; the player taps it and wins its minigame: the
     * beaten villain no longer counts as waiting, and the boss timer set as the battle ended brings a villain of that
     * kind back 22 to 26 hours later; one that nobody taps goes away after its two hours.
     */
    @Test
    public void villains() {
        GameRun run = GameRun.inCity();
        CityManager city = MinigameJobsTest.closeScreens(run);
        Pedestrian villain = MinigameJobsTest.questVillain(run, city);
        assertEquals("it stands at the villains' spot, offering its minigame", 4, villain.interactionType);
        // Twenty-seven hours is longer than a day and far past a villain's two hours, yet the
        // quest's villain must still be there.
        MinigameJobsTest.passTime(run, 27 * 3600000L);
        assertTrue("the quest's villain still waits a day later", city.entities.contains(villain) && city.villainTrigger == 29);
        MinigameJobsTest.tapVillain(run, city, villain);
        assertEquals("tapping it starts its minigame", 29, city.currentMinigame);
        GUILayer result = MinigameJobsTest.play(run, city, 29, true);
        assertTrue("the minigame ends", run.until(() -> result.active, 600));
        MinigameJobsTest.closeResult(run, result);
        assertEquals("the beaten villain no longer waits", -1, city.villainTrigger);
        // One minute short of 22 hours after the battle: just before the earliest time the boss
        // timer can bring a villain back.
        MinigameJobsTest.passTime(run, 22 * 3600000L - 60000);
        assertNull("no villain before the boss timer runs out", MinigameJobsTest.findVillain(city));
        // Adds 4 hours 2 minutes: 22 h - 1 min + 4 h 2 min = 26 h 1 min after the battle, past the
        // latest return.
        MinigameJobsTest.passTime(run, 4 * 3600000L + 120000);
        assertTrue("the boss timer brings the villain back", run.until(() -> MinigameJobsTest.findVillain(city) != null, 30));
        Pedestrian again = MinigameJobsTest.findVillain(city);
        assertEquals("the same kind as the minigame played", 29, again.characterType);
        // Three hours is more than the two a villain waits, so the untapped villain must be gone.
        MinigameJobsTest.passTime(run, 3 * 3600000L);
        assertTrue("left alone, it goes away after its time", run.until(() -> !city.entities.contains(again) && city.villainTrigger == -1, 30));
    }
}
