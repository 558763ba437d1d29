package com.solsatra.android.GAND.GloftDMKP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.test.MidletRunner;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Job 2: the launch behind the checks, from Start to the city; pause and resume; the back key. */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LaunchTest {
    @Test
    public void firstLaunchAsksPermissionsAndReachesTheCity() {
        GameRun run = GameRun.inCity();
        assertTrue(Arrays.asList(run.permissionRequest.getStringArrayExtra("permission"))
                .contains("android.permission.READ_PHONE_STATE"));
        assertEquals(Arrays.asList("StateLoadingSystems", "StateLogo", "StateLanguageSelection", "StateTitle",
                "CoppaState", "StateFacebookLogin", "TycoonGameState"), run.states);

        run.pause();
        assertTrue(run.until(() -> Canvas.runState == 1, 100));
        run.resume();
        assertTrue(run.until(() -> Canvas.runState == 0, 100));
        run.frames(30);

        // Back in the tutorial city is answered by the "can't go back" layer, which closes itself.
        run.key(KeyEvent.KEYCODE_BACK);
        assertTrue(run.until(() -> ScreenManager.getLayer(128).active, 30));
        assertTrue(run.until(() -> !ScreenManager.getLayer(128).active, 120));
    }

    /** An entry that a pack does not hold reads as null, which its readers check for, not as an empty entry. */
    @Test
    public void anEntryThePackLacksReadsAsNull() {
        GameRun.inCity();
        PackManager.openPack("/G");
        int entries = PackManager.getPackInfo(PackManager.indexOfPack("/G")).size();
        assertNotNull(PackManager.readResource(entries - 1));
        assertNull(PackManager.readResource(entries));
        PackManager.reset();
    }
}
