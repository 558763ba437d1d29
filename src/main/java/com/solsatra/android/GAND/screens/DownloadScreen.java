/*
 * Offers to finish a character's pending download on layer 24. openForItem finds the active quest
 * for the pedestrian's type, stores both, and activates the layer. onEnter shows a message with
 * the cost from getProgress, and onShow sets button 6 according to item.state. Command 6 closes
 * the layer and then either pays through confirmDownload (state 3) or calls requestDownload
 * directly. confirmDownload spends only when Inventory.hasEnough passes, then requests the
 * download.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class DownloadScreen extends GUILayer
{
	/**
	 * Can be null when no active quest matches the type. getProgress then returns 0.
	 */
	BuildingData downloadTask;
	public Pedestrian item;

	DownloadScreen(int subtypeId, short[][] modules)
	{
		super(subtypeId, modules);
	}

	public static DownloadScreen getInstance(){
		return (DownloadScreen) ScreenManager.getLayer(24);
	}

	/**
	 * If the current city has a building for the item, that building starts action 1000 and is
	 * marked finished. Otherwise the pedestrian itself starts action 1500.
	 */
	private void requestDownload()
	{
		Pedestrian resource = item;
		CityBuilding targetBuilding = CityManager.getCurrentCity().findBuildingFor(resource);
		if (targetBuilding != null) {
			targetBuilding.startAction(1000, -1, 2);
			targetBuilding.setFinished(true);
		} else {
			item.startAction(1500, -1, 2);
		}
	}

	@Override
	public final boolean onKeyEvent(int keyCode, int... vector)
	{
		// Key code -1 acts as the close command 5 and is consumed.
		if (keyCode == -1)
		{
			onCommand(5);
			return true;
		}
		return false;
	}

	@Override
	public final void onCommand(int commandId)
	{
		switch (commandId)
		{
		case 5:
			Analytics.logEvent(29);
			activateLayer(false);
			break;
		case 6:
			activateLayer(false);
			// State 3 goes through the paid path. Every other state requests the download without
			// payment.
			if (item.state == 3)
			{
				UserAge.getAge();
				confirmDownload();
			}
			else
			{
				Analytics.logEvent(31);
				requestDownload();
			}
			break;
		}
	}

	public final void openForItem(Pedestrian item)
	{
		// The quest is looked up again on each open, so a stale task from an earlier item is not
		// reused.
		downloadTask = CatalogHolder.questManager.findActiveQuest(item.characterType);
		this.item = item;
		setActiveWithFlag(true, false);
	}

	@Override
	public final void onEnter()
	{
		Analytics.logEvent(33);
		Analytics.logEvent(34);
		setFlag2(true);
		// A special item with level cap 1 uses message 32910. Every other item uses 32909. Both
		// are filled with the cost from getProgress.
		final int msgCode = item.isSpecial() && CharacterDefinitions.getLevelCap(item.characterType) == 1 ? 32910 : 32909;
		getLabel(4).setTextOnly(StringTable.getFormat(msgCode).withValue(getProgress()).build());
		onShow();
	}

	@Override
	public final void onHide()
	{
	}
	
	@Override
	public final void onShow()
	{
		final AnimatedSprite s = getSprite(7);
		final Button2 btn = getComponent(6);
		// State 3 shows sprite 7 with the cost as a time string. Every other state shows fixed
		// text 28691.
		switch (item.state)
		{
			case 3:
				s.setVisible(true);
				btn.setText(StringTable.getTimeString(getProgress()));
				break;
			default:
				s.setVisible(false);
				btn.setTextId(28691);
				break;
		}
	}

	/**
	 * Pays for the download if there is enough, then requests it.
	 */
	public final void confirmDownload()
	{
		if (Inventory.hasEnough(getProgress()))
		{
			Analytics.logEvent(82);
			if (item.isTimed()) {
				if (AdManager.getInstance() != null && AdManager.isInitialized()) {
					CityBuilding timedBuilding = CityManager.getCityOrPending().getSpecialUnit();
					// Integer division truncates, so 125500 − 5000 = 120500 becomes 120 seconds.
					int seconds = (timedBuilding.storageCount - timedBuilding.storageLimit) / 1000;
					AdManager.setRemainingTime(seconds);
				}
				ChallengeScreen.finishTimer();
			} else {
				if (AdManager.getInstance() != null && AdManager.isInitialized() ) {
					// Milliseconds are truncated to whole seconds, so 90999 becomes 90.
					long left = downloadTask.getRemainingMillis();
					int seconds = (int) (left / 1000L);
					com.solsatra.android.GAND.city.CityManager cityManager = CityManager.getCityOrPending();
					Pedestrian item = cityManager.findBuildingByType(downloadTask.slot);
					TimeUtil.toDisplayValue(item.level);
					AdManager.show(seconds, downloadTask);
				}
				downloadTask.complete();
			}
			// Reached only after a successful check, and for both the timed and the quest case. An
			// insufficient balance only logs event 33.
			requestDownload();
		}
		else
		{
			Analytics.logEvent(33);
		}
	}

	@Override
	public final void refreshContent() {
		// onEnter also calls onShow, so both the message and the button are refreshed.
		onEnter();
	}

	/**
	 * Timed items convert the special unit's remaining amount through Inventory.computeProgress.
	 * Other items return the quest's skip cost, or 0 when there is no quest.
	 */
	public final int getProgress() {
		if (item.isTimed()) {
			CityBuilding timedBuilding = CityManager.getCityOrPending().getSpecialUnit();
			int timeLeft = timedBuilding.storageCount - timedBuilding.storageLimit;
			return Inventory.computeProgress(timeLeft);
		}
		return downloadTask != null ? downloadTask.getSkipCost() : 0;
	}

}
