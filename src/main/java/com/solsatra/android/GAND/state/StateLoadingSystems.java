/*
 * First boot state: sets up the engine subsystems one step per update, then hands over to
 * StateLogo. onEnter fixes a nine-step list, turns off online and analytics, raises a low memory
 * budget, loads sprite pack 1 and resets stepIndex. onUpdate runs the step at stepIndex and
 * increments it, and the last step requests the switch. A touch sets the static soundSkipped flag.
 * That flag skips music setup in step 42 and, on a later onEnter, runs the dialog content and
 * enables savegame writes and DmkOnline.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.data.GameData;
import com.solsatra.android.GAND.screens.LayoutGrid;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.util.dialog.DialogContent;
import com.solsatra.android.GAND.util.dialog.DialogManager;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.tilemap.Image;
import java.util.Hashtable;

public final class StateLoadingSystems extends ResourceLoader
{

    private static StateLoadingSystems instance = null;
    /**
     * Set only by onTouch and never cleared here; because it is static, it keeps its value across
     * later onEnter runs.
     */
    private static boolean soundSkipped = false;

    private StateLoadingSystems()
    {}

    public static StateLoadingSystems getInstance()
    {
        createInstance();
        return instance;
    }

/**
 * Synchronized so that concurrent first calls create a single instance.
 */
private static synchronized void createInstance()
    {
        if(instance == null)
            instance = new StateLoadingSystems();
    }

    @Override
    final int getProgressWeight()
    {
        return 0;
    }

    @Override
    final void onEnter()
    {
        // Steps run in array order, not numeric order: 48 first, then 40 through 47.
        steps = (new int[] {
            48, 40, 41, 42, 43, 44, 45, 46, 47
        });
        Log2.print((new StringBuilder()).append("simcountry ").append(GLLib.getSystemProperty("microedition.locale.simcountry")).toString());
        Log2.print((new StringBuilder()).append("locale ").append(GLLib.getSystemProperty("microedition.locale")).toString());
        Log2.print((new StringBuilder()).append("carrier ").append(System.getProperty("microedition.device.carrier")).toString());
        Log2.print((new StringBuilder()).append("carrier gllib ").append(GLLib.getSystemProperty("microedition.device.carrier")).toString());
        OnlineManager.enabled = false;
        Analytics.setEnabled(false);
        // The budget is only ever raised: a value of 0x100000 (1048576) or more is left alone, and
        // the image cache is cleared before raising it. Nothing changes in low-memory mode.
        if(!Log2.lowMemoryMode && FeatureFlags.memoryBudget < 0x100000)
        {
            Image.clearCache();
            FeatureFlags.memoryBudget = 0x100000;
        }
        // Runs only when a touch happened before this entry.
        if(soundSkipped)
        {
            DialogContent.getInstance().run();
            RmsManager.saveAllowed = true;
            DmkOnline.enabled = true;
        }
        loadSpritePack(1, true, false, false);
        SpriteBank.draw(0, 1, 0, true);
        // Resetting the index makes any re-entry start again at step 48.
        stepIndex = 0;
    }

    @Override
    final void onExit()
    {
    }

    @Override
    final void onUpdate()
    {
        // Each case does its work and then increments stepIndex, so one step runs per onUpdate
        // call.
        switch(steps[stepIndex]) {
		// Step 48 does no work; the first update after entering only advances the index.
		case 48: // '0'
		    stepIndex++;
		    break;

		case 40: // '('
		    DmkOnline.initCredentials();
		    stepIndex++;
		    break;

		case 41: // ')'
		    AdManager.init();
		    stepIndex++;
		    break;

		case 42: // '*'
		    GameData.register(GameData.resources);
		    // Game data is registered and the time offset reset before input, dialogs, the layout
		    // grid and the profiler are set up. The profiler is ticked thirty times right after
		    // init.
		    GLUtil.setTimeOffset(0L);
		    InputState.init();
		    DialogManager.init();
		    LayoutGrid.buildGrid();
		    Profiler.init();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    Profiler.tick();
		    // Music is set up only if no touch has happened by the time this step runs.
		    if(!soundSkipped)
		    {
		        Analytics.initMusic();
		        Log2.log("< SOUND ENGINE >", (new StringBuilder()).append("Is user music starting active? ").append(Analytics.isUserMusicActive()).toString());
		    }
		    stepIndex++;
		    break;

		case 43: // '+'
		    Log2.init();
		    stepIndex++;
		    break;

		case 44: // ','
		    new Hashtable();
		    stepIndex++;
		    break;

		case 45: // '-'
		    Inventory.init();
		    stepIndex++;
		    break;

		case 46: // '.'
		    LevelManager.init();
		    stepIndex++;
		    break;

		case 47: // '/'
		    // Puts daily-reward tracking at its starting values: no reward ready, day 0, and -1
		    // for the last, next and previous day.
		    DailyRewardManager.rewardReady = false;
		    DailyRewardManager.currentDay = 0;
		    DailyRewardManager.lastDay = -1;
		    DailyRewardManager.nextDay = -1;
		    DailyRewardManager.previousDay = -1;
		    // The index is incremented before the switch request, so it ends at 9, one past the
		    // last step.
		    stepIndex++;
		    // The fully qualified name selects this package's DialogManager rather than the
		    // imported util.dialog one. StateLogo is entered through loading mode 2 with no label.
		    com.solsatra.android.GAND.state.DialogManager.getInstance().switchStateThroughLoading(StateLogo.getInstance(), 2, null);
		    break;
        }
    }

    @Override
    final void onDraw()
    {
        SpriteBank.draw(0, 1, 0, true);
    }

    @Override
    final void onTouch()
    {
        soundSkipped = true;
    }

    @Override
    final void onFinish()
    {
        // Empties the step list when this state finishes.
        steps = (new int[0]);
    }

    @Override
    final void onTick(int i)
    {
    }
}
