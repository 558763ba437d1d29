/*
 * Logo splash state between system loading and language selection. onEnter checks the master
 * version, clears the restoring-savegame flag and logs locale and carrier properties. onUpdate
 * switches to StateLanguageSelection through loading mode 3 once the dialog manager's stateElapsed
 * reaches 3000. onDraw picks the sprite frame from the inherited splashDone flag.
 * beginFederationWait and isWaitingForFederation manage the static federationWaiting flag, which
 * FederationInitCallback clears on failure.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

public final class StateLogo extends ResourceLoader
{

    private static StateLogo instance = null;
	/**
	 * Package-visible so that FederationInitCallback can clear it. beginFederationWait resets it
	 * and sets it again only when it starts a federation load.
	 */
	static boolean federationWaiting = false;

    private StateLogo()
    {
    }

    public static StateLogo getInstance()
    {
        createInstance();
        return instance;
    }
	
	/**
	 * Each call first resets the flag. The flag is set and both the friend load and the
	 * datacenter-list fetch start only when online mode is on and neither federation check reports
	 * ready. For example, when offline the method returns with the flag false and nothing fetched.
	 */
	public static void beginFederationWait()
	{
		federationWaiting = false;
		if ((DmkOnline.isOnlineEnabled())
                && (!DmkOnline.isFederationReady())
                && (!DmkOnline.isFederationReady2())) {
			federationWaiting = true;
			Log2.print("Setting have to wait to true ");
            DmkOnline.loadFriendsFromOsiris(true, new FederationInitCallback());
            DmkOnline.federationWorker.fetchDatacenterList(new DatacenterCallback());
        }

	}
	
	public static boolean isWaitingForFederation()
	{
		// Turning online mode off makes this false even while the flag is still set.
		return federationWaiting && DmkOnline.isOnlineEnabled();
	}

    private static synchronized void createInstance()
    {
        if (instance == null) {
            instance = new StateLogo();
        }
    }

    @Override
    final int getProgressWeight()
    {
        return 1;
    }

    @Override
    final void onEnter()
    {
        VersionCheck.checkMasterVersion();
        RmsManager.restoringSavegame = false;
		
		Log2.print((new StringBuilder()).append("simcountry ").append(GLLib.getSystemProperty("microedition.locale.simcountry")).toString());
        Log2.print((new StringBuilder()).append("locale ").append(GLLib.getSystemProperty("microedition.locale")).toString());
        Log2.print((new StringBuilder()).append("carrier ").append(AppPaths.getCarrier()).toString());
        Log2.print((new StringBuilder()).append("carrier gllib ").append(GLLib.getSystemProperty("microedition.device.carrier")).toString());
		
        Log2.print("State_Logo.OnEnter() begin");
    }
 
    @Override
    final void onExit()
    {

    }

    @Override
    final void onUpdate()
    {
        // Only the elapsed time drives this switch; federationWaiting is not read here.
        if (DialogManager.getInstance().stateElapsed >= 3000L) {
            DialogManager.getInstance().switchStateThroughLoading(StateLanguageSelection.getInstance(), 3, "");
        }

    }

    @Override
    final void onDraw()
    {
        // Until splashDone is set, the same sprite call as StateLoadingSystems.onDraw is used.
        if (splashDone) {
            SpriteBank.draw(1, 1, 0, false);
        }
        else {
            SpriteBank.draw(0, 1, 0, true);
        }
    }

    @Override
    final void onTouch()
    {
    }

    @Override
    final void onFinish()
    {
        // Twelve step ids replace the loader's list when this state finishes.
        steps = (new int[] {
            5, 14, 19, 26, 18, 3, 35, 36, 34, 32, 1, 4
        });
    }
	
	@Override
	final void onTick(int i)
    {
    }
}
