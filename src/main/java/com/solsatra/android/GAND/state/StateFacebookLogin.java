/*
 * Loading-screen state that runs the post-startup online checks as a fixed chain before gameplay.
 * onEnter hides most elements of the login screen and shows a loading message. It then either
 * refreshes the standard profile or skips the refresh; both routes reach checkIapRegion. The chain
 * continues with continueWithFacebookLogin, then checkCloudSavegames, and ends at
 * switchToGameplay. Each asynchronous step resumes through a small callback class that holds this
 * instance. The DmkOnline profile supplies the counters and flags that the chain reads and writes.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.screens.ConfirmLayer;
import com.solsatra.android.GAND.screens.FacebookLoginScreen;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

public final class StateFacebookLogin extends ResourceLoader
{

    /**
     * Created on the first getInstance call; onTick's input 6 goes through it to reach
     * checkCloudSavegames.
     */
    private static StateFacebookLogin instance = null;

    public StateFacebookLogin()
    {}

    public static StateFacebookLogin getInstance()
    {
        if(instance == null)
            instance = new StateFacebookLogin();
        return instance;
    }

    /**
     * An IAP request runs only while the IAP state machine is in state 4, with retries turned off,
     * and IapResultHandler continues the login afterwards. In any other state the login continues
     * at once.
     */
    final void checkIapRegion()
    {
        if(IapStateMachine.getInstance().state == 4)
        {
            IapStateMachine.getInstance().retryAllowed = false;
            IapStateMachine.getInstance().runRequest(new IapResultHandler(this));
        } else
        {
            continueWithFacebookLogin();
        }
    }

    // Returns true only the first time it is called; the flag is kept in the profile.
    public static boolean consumeFirstLogin()
    {
        if (!DmkOnline.getProfile().firstLoginDone)
        {
            // The flag is set only in the in-memory profile; this method does not call
            // saveProfile.
            DmkOnline.getProfile().firstLoginDone = true;
            return true;
        }
        return false;
    }

    /**
     * Facebook is offered only when online mode is on and the federation is ready; otherwise the
     * chain goes straight to the cloud-savegame check. Both branches end in checkCloudSavegames.
     */
    final void continueWithFacebookLogin()
    {
        Log2.print((new StringBuilder()).append("StateInitialFacebookLogin: continueWithFacebookLogin: CoppaIsAdult=").append(UserAge.isMature()).append(" OnlineEnabled=").append(DmkOnline.isOnlineEnabled()).append(" FederationInitialized=").append(DmkOnline.isFederationReady()).toString());
        UserAge.isMature();
        if(DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady())
        {
            Log2.log("State_InitialFacebookLogin", "Showing Facebook Dialog or connect to Facebook directly");
            showFacebookDialog();
        } else
        {
            Log2.log("State_InitialFacebookLogin", "The game is offline/no federation/or coppa < 13: WON'T LOG AUTOMATICALLY IN FACEBOOK");
            checkCloudSavegames();
        }
    }

    /**
     * Each pass increments facebookPromptCount and saves the profile before deciding, so the count
     * grows by one per pass even when no popup appears. The cloud-savegame check follows whether
     * or not the popup was shown.
     */
    private void showFacebookDialog()
    {
        LoadingLayer.close();
        DmkOnline.getProfile().facebookPromptCount++;
        DmkOnline.saveProfile();
        Log2.print((new StringBuilder()).append("State_InitialFacebookLogin: showFacebookDialog: User connected at least once to Facebook ?=").append(DmkOnline.getProfile().connectedToFacebook).toString());
        DmkOnline.getProfile();
        Log2.log("Facebook", (new StringBuilder()).append("State_InitialFacebookLogin: Should I show screen? times ").append(DmkOnline.getProfile().facebookPromptCount).append(", out of ").append(TimeUtil.getConfigValue(1778039002)).toString());
        if(shouldShowDialog())
        {
            Banning.showLoginPopup();
        }
        checkCloudSavegames();
    }

    private static boolean shouldShowDialog()
    {
        UserAge.isMature();
        // True only when the count exceeds both config thresholds. For example, with thresholds 2
        // and 5 and a count starting at 0, the popup first appears on the sixth pass, when the
        // count is 6.
        return DmkOnline.getProfile().facebookPromptCount > TimeUtil.getConfigValue(1778039386) && DmkOnline.getProfile().facebookPromptCount > TimeUtil.getConfigValue(1778039002);
    }

    /**
     * Closes the loading layer, then requests the switch to TycoonGameState through loading mode 3
     * only when Banning.isLinkStatusOk() returns false. When it returns true, no state switch is
     * requested here.
     */
    static void switchToGameplay()
    {
        Log2.print("State_InitialFacebookLogin: Switching to state GAMEPLAY ...");
        LoadingLayer.close();
        if(!Banning.isLinkStatusOk())
            DialogManager.getInstance().switchStateThroughLoading(TycoonGameState.getInstance(), 3, "Loading...");
    }

    /**
     * Hides elements 1 through 12 of the login screen and leaves element 0 as it is.
     */
    private static void hideMenuItems(boolean flag)
    {
        for(int i = 0; i < 13; i++)
            if(i != 0)
                FacebookLoginScreen.getFacebookLogin().getElement(i).setVisible(false);

    }

    @Override
    final int getProgressWeight()
    {
        return 2;
    }

    @Override
    final void onEnter()
    {
        Log2.log("Facebook", "Hi from InitialFacebookLogin");
        ScreenManager.clearAllLayers();
        ScreenManager.registerLayer(21);
        // Layers are cleared and layer 21 registered before the screen is set up. Back is disabled
        // and every element from 1 to 12 except 2 is hidden, so elements 0 and 2 stay as they
        // were.
        FacebookLoginScreen cg1 = FacebookLoginScreen.getFacebookLogin();
        cg1.backEnabled = false;
        cg1.getElement(1).setVisible(false);
        cg1.getElement(3).setVisible(false);
        cg1.getElement(5).setVisible(false);
        cg1.getElement(6).setVisible(false);
        cg1.getElement(7).setVisible(false);
        cg1.getElement(8).setVisible(false);
        cg1.getElement(9).setVisible(false);
        cg1.getElement(11).setVisible(false);
        cg1.getElement(10).setVisible(false);
        cg1.getElement(4).setVisible(false);
        cg1.getElement(12).setVisible(false);
        // The message stays up until a later step closes it: showFacebookDialog,
        // checkCloudSavegames or switchToGameplay.
        LoadingLayer.show(StringTable.getString(16384));
        // The profile is refreshed only when online mode is on, the federation is ready and
        // isFederationReady2 is false. Otherwise skipProfileRefresh runs and the chain continues
        // synchronously at checkIapRegion.
        if(DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady() && !DmkOnline.isFederationReady2())
            DmkOnline.refreshStandardProfile(new FacebookProfileCallback(this));
        else
        {
            Log2.print("State_InitialFacebookLogin: No connectivity, not connected to Federation or Standard Profile already loaded. Continue checking for IAP region");
            DmkOnline.skipProfileRefresh();
            checkIapRegion();
        }
    }

    @Override
    final void onExit()
    {
    }

    @Override
    final void onUpdate()
    {
        InputState.update();
        ScreenManager.update();
    }

    @Override
    final void onDraw()
    {
        SpriteBank.draw(0, 0, 0, false);
        ScreenManager.render();
    }

    @Override
    final void onTouch()
    {
    }

	@Override
	protected final void runSteps()
	{
		// The base loader advances first; input and the screen manager are then updated, so layers
		// keep responding while the steps run.
		super.runSteps();
		InputState.update();
		ScreenManager.update();
	}

    @Override
    final void onFinish()
    {
        // Replaces the loader's step list with these six ids when the state finishes.
        steps = (new int[] {50, 23, 27, 16, 33, 24});
    }

	@Override
	protected final void drawProgress()
	{
		// The base class draws the progress first, so the screen layers are rendered over it.
		super.drawProgress();
		ScreenManager.render();
	} 

    public final void checkCloudSavegames()
    {
        Log2.print("State_InitialFacebookLogin: START CHECKING FOR CLOUD SAVEGAMES IF NEEDED/ENABLED");
        // A cloud save is requested only when online mode is on, cloudSaveEnabled is set and
        // cloudSaveChecked is false; otherwise gameplay starts directly. The request result
        // reaches switchToGameplay through SavegameConflictCallback.
        if(DmkOnline.isOnlineEnabled() && DmkOnline.getProfile().cloudSaveEnabled && !DmkOnline.getProfile().cloudSaveChecked)
        {
            LoadingLayer.close();
            DmkOnline.requestCloudSavegame(true, true, new SavegameConflictCallback(this));
        }
        else
            switchToGameplay();
    }

    @Override
    final void onTick(int i)
    {
        // One FacebookLoginCallback2 is built on every tick, even for unrecognised input, and is
        // used by both handled inputs.
        FacebookLoginCallback2 ct1 = new FacebookLoginCallback2((byte)0);
        switch(i)
        {
        default:
            Log2.print((new StringBuilder()).append("StateInitialFacebookLogin: Input not recognized: ").append(i).toString());
            return;

        // Input 6: on the first login the callback goes to the confirm layer and the cloud check
        // does not run here. On later logins the chain continues at checkCloudSavegames.
        case 6: // '\006'
            hideMenuItems(false);
            if(consumeFirstLogin())
			{
				ConfirmLayer.instance().setItem(ct1);
			}
            else
            {
                getInstance().checkCloudSavegames();
            }
            return;

        // Input 5 hides the same items and passes the callback to DmkOnline.removeGift without
        // advancing the chain itself.
        case 5: // '\005'
            hideMenuItems(false);
            DmkOnline.removeGift(ct1);
            return;
        }
    }
}
