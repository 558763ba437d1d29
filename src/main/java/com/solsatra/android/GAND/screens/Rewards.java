/*
 * Rating prompt on layer 136. update opens it unless the persistent RmsManager.miscFlagA is set,
 * or it is already pending or active; onHide clears pending. Command 6 and key -1 only close the
 * prompt. Commands 5 and 7 set miscFlagA and save with mask 16, so update returns early while that
 * flag stays set. Command 7 also fills the AppPaths parameters and opens the store URL.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

public final class Rewards extends GUILayer
{
    private long startTime = GLLib.getCurrentTime();
    private boolean rated = false;
    private boolean pending = false;

    Rewards(int width, short[][] cells)
    {
        super(width, cells);
    }

    public static Rewards getInstance()
    {
        return (Rewards)ScreenManager.getLayer(136);
    }

    /**
     * Called after a rewarding moment (minigame end, level up, reward claimed): shows the rating
     * prompt unless the player already answered it for good or it is already up.
     */
    public static void refresh() { update(); }

    public static void update()
    {
        Rewards prompt = getInstance();
        // pending stays true from activation until onHide, so any call in between returns early.
        if (RmsManager.miscFlagA || prompt.pending || prompt.isActive())
        {
            return;
        }
        prompt.pending = true;
        prompt.activateLayer(true);
    }

    //----------------------------------------------------------------------------------//
    //                            BASE GUI LAYER METHODS
    //----------------------------------------------------------------------------------//

    @Override
    public final boolean onKeyEvent(int code, int... more)
    {
        if(code == -1)
        {
            onCommand(6);
            return true;
        }

        return false;
    }

    @Override
    public final void onCommand(int id)
    {
        // Ignore the clear command
        if(id == -1) return;

        switch(id)
        {
	        case 6:
	        {
                Analytics.logEvent(35);

	            // Deactivate this layer
				activateLayer(false);
	        } break;

            case 5:
            {
	            Analytics.logEvent(29);
                RmsManager.miscFlagA = true;
                RmsManager.saveMask(16);
	            activateLayer(false);
            } break;

            case 7:
            {
                this.activateLayer(false);

                Analytics.logEvent(31);

                RmsManager.miscFlagA = true;
                RmsManager.saveMask(16);

                Log2.reservedLog("ratethegame show browser");
                AppPaths.setUserStatus(GameEvents.getUserStatus());
                AppPaths.setUserId(GameEvents.getUserId());
                AppPaths.setStringParam("0");
                // A failure to open the URL is swallowed so requestSkipResume still runs. The flag
                // has already been saved either way.
                try { GLLib.openUrl(AppPaths.getStoreUrl()); }
                catch (Exception e) {}
                TycoonGameState.requestSkipResume(true);
            } break;
        }
    }

    @Override
    public final void onCommandExtra(int id)
    {}

    @Override
    public final void onResume()
    {}

    @Override
    public final void onHide()
    {
        // Lets update open the prompt again later, unless miscFlagA was set.
        pending = false;
    }

    @Override
    public final void onEnter()
    {
        Analytics.logEvent(34);
        setFlag2(true);
        setFlag64(true);
    }
}
