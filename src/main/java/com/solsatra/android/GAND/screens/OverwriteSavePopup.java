/*
 * Asks the player whether to keep a local or a remote save after a savegame conflict, then carries
 * out the choice. showOverwritePrompt stores the flags and the callback, registers layer 111 and
 * activates it. onEnter picks its texts from isLocal, switchAccount and whether ConflictLayer has
 * a player name. Button 5 applies the choice, adjusts preview mode and camera locks, and reports
 * to the callback; button 6 and the back key only close. isLocal is static, so every instance
 * shares it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.social.SavegameConflictSolver;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class OverwriteSavePopup extends GUILayer
{

	/**
	 * When set and a player name is present, confirming keeps the local save, forces an account
	 * switch and reports Boolean.TRUE.
	 */
	private boolean switchAccount;
	/**
	 * showWarning and forceLoad are only passed on to keepRemoteSave.
	 */
	private boolean showWarning;
	private boolean forceLoad;

	/**
	 * Only button 5 calls onData or onStatus on it; cancelling leaves it uncalled.
	 */
	private ResultCallback callback;

	private static boolean isLocal;


    OverwriteSavePopup(int id, short[][] components)
    {
        super(id, components);
    }

    /**
     * Deactivates, then suspends layer 111, the same id that showOverwritePrompt registers.
     */
    private void closeDialog()
    {
    	activateLayer(false);

    	ScreenManager.suspendLayer(111);
    }

    public static OverwriteSavePopup getInstance()
    {
        return (OverwriteSavePopup)ScreenManager.getLayer(111);
    }

	public final void showOverwritePrompt(boolean isLocal, boolean switchAccount, boolean forSwitchAccount, boolean forceApply, ResultCallback callback)
	{
		// This assigns the static field, so the last prompt's value applies to whichever instance
		// is entered.
		this.isLocal = isLocal;
		this.switchAccount = switchAccount;
		this.showWarning = forSwitchAccount;
		this.forceLoad = forceApply;
		this.callback = callback;

		ScreenManager.registerLayer(111);

		activateLayer(true);
	}

	@Override
	public final boolean onKeyEvent(final int keyCode, final int... args)
	{
		if(keyCode == -1)
		{
			// The back key goes through cancel, so it closes without reporting.
			onCommand(6);
            return true;
        }
        return false;
	}

    @Override
    public final void onCommand(int command)
    {
        Object result = null;

        switch (command)
        {
            case -1:
                break;
            case 5:
            	// Every confirm path clears pendingSaveCheck and, unless ads are already showing,
            	// skips the visit and queues an ad.
            	DmkOnline.pendingSaveCheck = false;
            	if(!AdManager.adsShowing)
            	{
            		TycoonGameState.getInstance().skipVisit = true;
            		AdManager.adsPending = true;
            	}
                Analytics.logEvent(31);
                closeDialog();

                com.solsatra.android.GAND.screens.ConflictLayer.close();

                // With a player name, only a local choice without an account switch logs out of
                // Facebook. No save is kept in this block, and result stays null.
                if(com.solsatra.android.GAND.screens.ConflictLayer.hasPlayerName())
                {
                    if(isLocal)
                    {
                        if(!switchAccount)
                        {
                            DmkOnline.logoutFacebook();
                        }
                    }
                }
                else
                {
                    // Without a player name, the chosen save is kept and result records the
                    // choice: 0 for local, 2 for remote.
                    if(isLocal)
                    {
                        SavegameConflictSolver.keepLocalSave(true);
                        result = 0;
                    }
                    else
                    {
                    	Log2.log("8599322 CC save optional received");
                    	GameEvents.isSupported();
                    	SavegameConflictSolver.keepRemoteSave(true, showWarning, forceLoad);
                        result = 2;
                    }
                }


                // if was in preview mode, go back to previous mode.
                if(TycoonGameState.getInstance().isVisitingWithoutBuildings())
                {
                	// When visiting without buildings, a local choice travels home through a
                	// loading screen in mode 0, while a remote choice only logs.
                	TycoonGameState.getInstance().pendingTutorial = true;
                	TycoonGameState.getInstance().setAllActorsIdle();

                	if(isLocal)
                	{
                		Log2.log("GUILayer_PopUp_Overwrite_Savegame: We're in Preview Mode and user chose Local, game will go back to user's City");
                		DialogManager.getInstance().switchStateThroughLoadingWithMode(TycoonGameState.getInstance(), 0, "Travelling back to your Home Magic Town...", (byte)0);
                	}
                	else
                	{
                		Log2.log("GUILayer_PopUp_Overwrite_Savegame: We're in Preview Mode and user chose Remote, game will likely restart");
                	}
                }

                // Preview mode locks camera scrolling and zoom, and other modes unlock them.
                // Either change needs a current or pending city that has a camera.
                if(PlayerProfile.getInstance().previewMode)
                {
                	if(CityManager.getCityOrPending() != null && CityManager.getCityOrPending().camera != null)
                	{
	                	Camera.setCanScrollX(false);
	        			Camera.setCanScrollY(false);
	        			Camera.setCanZoom(false);
                	}
    			}
	        	else
	        	{
	        		if(CityManager.getCityOrPending() != null && CityManager.getCityOrPending().camera != null)
	        		{
	                	Camera.setCanScrollX(true);
	        			Camera.setCanScrollY(true);
	        			Camera.setCanZoom(true);
        			}
	        	}

                if(callback != null)
                {
                    // Trace: a name, local and no switch gives onStatus(1010). A name with
                    // switchAccount gives onData(Boolean.TRUE). No name and remote gives
                    // onData(2).
                    if(com.solsatra.android.GAND.screens.ConflictLayer.hasPlayerName() && isLocal && !switchAccount)
                    {
                        Log2.log("GUILayer_PopUp_Overwrite_Savegame: User decided to cancel the Account Switching: Call error callback");
                        callback.onStatus(1010);
                    }
                    else
                    {
                    	if (switchAccount)
                        {
                            result = Boolean.TRUE;
                            DmkOnline.getSession().forceSwitch = true;
                            DmkOnline.commitSession();

                        	// The local save is kept only after the session with forceSwitch set
                        	// has been committed.
                        	SavegameConflictSolver.keepLocalSave(true);
                        }
                    	Log2.log("GUILayer_PopUp_Overwrite_Savegame: Whole process finished correctly: Call success callback");
                	    callback.onData(result);
                    }
                }

                break;

            // Cancel only logs and closes; the callback is not called.
            case 6:
                Analytics.logEvent(29);
                closeDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onEnter()
    {
        this.setFlag2(true);
        Analytics.logEvent(34);

        // Each text has a local string id and a remote one. When a player name is present, labels
        // 3 and 4 are then replaced with the account-switch ids or the name-specific ids.
        getLabel(3).setTextOnly(StringTable.getString((isLocal? 32842 : 32846)) );
        getLabel(4).setTextOnly(StringTable.getString((isLocal? 32843 : 32847)) );
        getComponent(6).setText(StringTable.getString((isLocal? 32845 : 32849)));
        getComponent(5).setText(StringTable.getString((isLocal? 32844 : 32848)));

        if(com.solsatra.android.GAND.screens.ConflictLayer.hasPlayerName())
        {
            if(switchAccount)
            {
                getLabel(3).setTextOnly(StringTable.getString(32956) );
                getLabel(4).setTextOnly(StringTable.getString(32959) );
            }
            else
            {
                getLabel(3).setTextOnly(StringTable.getString( (isLocal? 32954 : 32955 )) );
                getLabel(4).setTextOnly(StringTable.getString( (isLocal? 32957 : 32958) ) );
            }
        }
    }

	@Override
	public final void onShow()
	{
	}

	@Override
	public final void onHide()
	{
	}

	@Override
	public final void refreshContent()
	{
		// Re-runs onEnter so the texts follow the current flags.
		onEnter();
	}
}
