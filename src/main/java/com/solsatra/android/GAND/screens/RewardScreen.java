/*
 * Shows a gift of up to two item amounts. showReward clamps both amounts to zero or more, stores
 * them encoded and activates the layer. onEnter lays out the visible amounts and adds them to the
 * Inventory; on the first entry after showReward it also requests a reward ad. Closing through
 * command 11 or the back key runs the stored listener and, while a dialog is playing, syncs
 * rewards. refreshContent rebuilds the layout without adding the items a second time.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class RewardScreen extends GUILayer
{
	private StateListener rewardCallback;
	/**
	 * True from showReward until the end of the next onEnter; it decides between the ad request
	 * and event 46.
	 */
	private boolean showPending = false;
	/**
	 * Kept encoded through TimeUtil and decoded before every use, as is rewardAmountB.
	 */
	private int rewardAmountA;
	private int rewardAmountB;
	
	// set while refreshContent rebuilds the screen, so the reward is not added again
	private boolean restoring = false;
	
	RewardScreen(int ID, short layout[][]) 
	{
		super(ID, layout);
	}

	public static void showReward(final int nAmountA, final int nAmountB, final StateListener callback)
	{
		RewardScreen reward = (RewardScreen) ScreenManager.getLayer(146);
		
		int nAmountA_a = nAmountA;
		int nAmountB_a = nAmountB;
		
		if(nAmountA_a < 0)
			nAmountA_a = 0;
		if(nAmountB_a < 0)
			nAmountB_a = 0;
		
		// When both amounts are 0 after clamping, nothing is stored and the layer stays inactive;
		// for example, showReward(-5, 0, cb) does nothing.
		if(nAmountA_a > 0 || nAmountB_a > 0)
		{
			reward.rewardAmountA = TimeUtil.encodeAmount(nAmountA_a);
			reward.rewardAmountB = TimeUtil.encodeAmount(nAmountB_a);
			// The callback parameter is stored so it runs when the screen closes.
			reward.rewardCallback = callback;
			reward.showPending = true;
			
			Log2.log("show reward");

			reward.activateLayer(true);
			
			// After activation, element 3 and element 5 are made visible, each only when its
			// amount is nonzero.
			if(TimeUtil.decodeAmount(reward.rewardAmountA) > 0){
				reward.getElement(3).setVisible(true);
			}
			if(TimeUtil.decodeAmount(reward.rewardAmountB) > 0){
				reward.getElement(5).setVisible(true);
			}
		}
	}
	
	@Override
	public final boolean onKeyEvent(int key, int... arg) 
	{
		boolean bHandled = false;
		
		switch(key)
		{			
			// The back key acts like the close command and is always reported handled.
			case -1:
				onCommand(11);
				bHandled = true;
			break;
		}
		
		return bHandled;
	}

	@Override
	public final void onCommand(int command) 
	{
		switch(command){
		
			case 11:
				// The listener runs before the layer is deactivated; a null listener is skipped.
				if (rewardCallback != null) rewardCallback.onOpen();
				Log2.log("hide reward");
				activateLayer(false);
				if (DialogManager.isPlaying())
				{
				    DmkOnline.syncRewards();
	                Rewards.update();
	                GameEvents.isSupported();
				}
				break;
		}
	}
	
	@Override
	public final void onEnter() 
	{
		setFlag2(true);
		setFlag64(true);
		
		// bHasB is true when amount A is nonzero, and bHasA when amount B is. Sprite 9 and label
		// 10 show amount A; sprite 13 and label 12 show amount B.
		boolean bHasA = TimeUtil.decodeAmount(rewardAmountB) > 0;
		boolean bHasB = TimeUtil.decodeAmount(rewardAmountA) > 0;
		
		getElement(3).setVisible(bHasB);
		getElement(4).setVisible(bHasA);
		
		getLabel(10).setVisible(bHasB);
		getLabel(12).setVisible(bHasA);
		getSprite(9).setVisible(bHasB);
		getSprite(13).setVisible(bHasA);
		
		Log2.log("SHOW CROM GIFT");
		getLabel(10).setTextOnly(StringTable.getGiftText(TimeUtil.decodeAmount(rewardAmountA)));
		getLabel(12).setTextOnly(StringTable.getGiftText(TimeUtil.decodeAmount(rewardAmountB)));
		
		int nDiffX = getSprite(13).getX() - getSprite(9).getX();
		int nDiffLabel = getLabel(12).getX() - getLabel(10).getX();

		
		// With only one amount, the remaining pair moves halfway toward the other. For example,
		// sprites at x 100 and 300 put a lone sprite 9 at 200.
		if(bHasB && !bHasA)
		{
			getSprite(9).setPosX(getSprite(9).getX() + nDiffX/2); 
			getLabel(10).setPosX(getLabel(10).getX() + nDiffLabel/2);
		}
		else if(!bHasB && bHasA)
		{
			getSprite(13).setPosX(getSprite(13).getX() - nDiffX/2); 
			getLabel(12).setPosX(getLabel(12).getX() - nDiffLabel/2);
	
		}
		
		//Add this reward
	 		
		if((TimeUtil.decodeAmount(rewardAmountA) > 0 || TimeUtil.decodeAmount(rewardAmountB) > 0))
		{
			// Items 1 and 2 receive the decoded amounts; a zero amount still calls addItem with 0.
			if (!restoring)
			{
				Inventory.addItem(1, TimeUtil.decodeAmount(rewardAmountA));
				Inventory.addItem(2, TimeUtil.decodeAmount(rewardAmountB));
			}
			
			if(showPending){
				// The ad request needs an existing, initialized AdManager; without one, no ad is
				// requested.
				if(AdManager.getInstance()!=null && AdManager.isInitialized())
				{
					AdManager.showRewardAd(TimeUtil.decodeAmount(rewardAmountA), TimeUtil.decodeAmount(rewardAmountB),
							0, 220977, 0, 0);
				}
			}
			else
			{
				Analytics.logEvent(46);
			}
		}
		// Cleared on every entry, so a refresh never repeats the ad request.
		showPending = false;
		Analytics.setFlag(1, true);
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void refreshContent() 
	{
		restoring = true;
		// reset and onEnter run while restoring is set. The flag is cleared afterwards, so the
		// next real entry adds items again.
		reset();
		onEnter();
		restoring = false;
	}
	
	@Override
	public final void refreshTexts() {
		
		for(Widget widget : elements)
		{
			if(widget instanceof Button2)
			{
				// Buttons whose text key is not -1 get that key set again.
				int textID = ((Button2)widget).getTextKey();
				if(textID != -1 )
				{
					((Button2)widget).setTextId(textID);
				}
			}
			else if (widget instanceof TextLabel)
			{
				TextLabel textLabel = ((TextLabel)widget);
				// the amount labels keep their gift texts
				if(textLabel != getLabel(12) && textLabel != getLabel(10))
				{
					// Other labels are reloaded from their string id; labels with an id of -1 are
					// left as they are.
					int textID = textLabel.getStringId();
					if(textID != -1 )
					{
						((TextLabel)widget).setTextOnly(StringTable.getString(textID));
					}
				}
			}
		}
		
	}
}
