/*
 * Drives the action bar layer, which shows two inventory slot names, an XP progress bar with the
 * next level, and two shop buttons with currency icons. onEnter shifts the bar left by a
 * screen-scaled amount, clears the cached slot ids and calls onShow. onShow rewrites a slot label
 * only when Inventory reports a different id, and always refreshes the XP values. Button and icon
 * visibility depends on ShopState.shopMode and on which other layers are active. Commands 3 and 8
 * are forwarded to layer 79 as commands 11 and 12.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.CurrencyRules;
import com.solsatra.android.GAND.balance.StringTable;
public final class ActionBarScreen extends GUILayer
{
	/**
	 * Last slot ids written into labels 7 and 2, so onShow can skip setTextOnly when an id has not
	 * changed.
	 */
	private int cachedSlot2, cachedSlot1;

	ActionBarScreen(int subtypeId, short[][] modules)
	{
		super(subtypeId, modules);
	}
	
	public static ActionBarScreen getInstance(){
		// Layer 161 must be an ActionBarScreen, or the cast throws ClassCastException.
		return (ActionBarScreen) ScreenManager.getLayer(161);
	}

	/**
	 * With flag true, shopMode 0 shows only button 3, mode 1 shows only button 8, and any other
	 * mode shows both. The progress group is hidden whenever layer 79 or 154 is active, regardless
	 * of flag.
	 */
	public final void setActionsEnabled(boolean flag)
	{
		boolean showProgress = true;
		int shopMode = ShopState.getInstance().shopMode;
		getComponent(3).setVisible(flag && shopMode != 1);
		getComponent(8).setVisible(flag && shopMode != 0);
		if (ScreenManager.getLayer(79).isActive() || ScreenManager.getLayer(154).isActive()) {
			showProgress = false;
		}
		getProgressBar(10).setVisible(showProgress);
		getSprite(11).setVisible(showProgress);
		getLabel(12).setVisible(showProgress);
	}

	public final void hide()
	{
		// Activation is toggled only when the state actually changes, so repeated calls are
		// harmless.
		if (isActive()) {
			activateLayer(false);
		}
	}

	public final void show()
	{
		if (!isActive()) {
			activateLayer(true);
		}
	}
	
	@Override
	public final void onEnter() {
		// Float division scales the inset by screen width over base width. For example, width
		// 1080, base 720 and inset 20 give 1.5 × 20 = 30, so bounds.x drops by 30.
		final float speedFactor = (float) GLLib.getScreenWidth() / AppPaths.getBaseWidth() * AppPaths.cutoutInset;
		ActionBarScreen.getInstance().bounds.x -= speedFactor;
		// -1 forces onShow to refresh both slot labels
		cachedSlot2 = -1;
		cachedSlot1 = -1;
		onShow();
	}
	
	@Override
	public final void onShow() {
		// The label text is the StringTable entry whose index is the slot id.
		if(Inventory.getSlotId(2) != cachedSlot2) {
			cachedSlot2 = Inventory.getSlotId(2);
			getLabel(7).setTextOnly(StringTable.getString(cachedSlot2));
		}
		if(Inventory.getSlotId(1) != cachedSlot1) {
			cachedSlot1 = Inventory.getSlotId(1);
			getLabel(2).setTextOnly(StringTable.getString(cachedSlot1));
		}
		// Unlike the slot labels, the XP bar and level text are rewritten on every call.
		getProgressBar(10).setValue(LevelManager.getXpProgress());
		getLabel(12).setTextOnly(String.valueOf(LevelManager.getNextLevel()));
		boolean isSecondLayer = false;
		// While any of layers 75, 148, 76 or 77 is active, both shop buttons and both currency
		// icons are hidden.
		if(ScreenManager.getLayer(75).isActive() || ScreenManager.getLayer(148).isActive()
				|| ScreenManager.getLayer(76).isActive() || ScreenManager.getLayer(77).isActive()) {
			isSecondLayer = true;
		}
		int shopsufix = 0;
		ShopState shop = ShopState.getInstance();
		shopsufix = shop.shopMode;
		getComponent(3).setVisible(shop.isActive() && shopsufix != 1 && !isSecondLayer);
		getComponent(8).setVisible(shop.isActive() && shopsufix != 0 && !isSecondLayer);

		// Each icon follows its button's rule, and also needs its currency to be enabled.
		getSprite(4).setVisible(CurrencyRules.isCashEnabled() && shop.isActive() && shopsufix != 1  && !isSecondLayer);
		getSprite(9).setVisible(CurrencyRules.isCoinEnabled() && shop.isActive() && shopsufix != 0  && !isSecondLayer);
	}

	@Override
	public final void onCommand(int commandId)
	{
		// Command ids match the button component ids. Any other id is ignored.
		switch (commandId) {
			case 3:
				ScreenManager.getLayer(79).onCommand(11);
				break;
			case 8:
				ScreenManager.getLayer(79).onCommand(12);
				break;
		}
	}

	/**
	 * Shows the action bar unless an overlay layer is open, refreshes its actions
	 * and hides the shop's tab controls.
	 */
	public final void refreshActions() {
		// This overlay check covers layers 75, 148 and 76, but not 77, which onShow also checks.
		boolean overlayEnabled = ScreenManager.getLayer(75).isActive()
				|| ScreenManager.getLayer(148).isActive()
				|| ScreenManager.getLayer(76).isActive();

		if (!isActive() && !overlayEnabled) {
			activateLayer(true);
		}
		// A layer counts here if it is active or its flag 16 is clear.
		boolean isInGameMode = (ScreenManager.getLayer(25).isActive() || ScreenManager.getLayer(25).isFlag16Clear())
				|| ScreenManager.getLayer(154).isActive() || ScreenManager.getLayer(154).isFlag16Clear();
		// isInside is true when layer 79 is active or neither game layer counts. For example, with
		// layer 79 inactive and layer 25 active it is false, so setActionsEnabled hides both
		// buttons.
		boolean isInside = !(!ScreenManager.getLayer(79).isActive() && isInGameMode);
		setActionsEnabled(isInside);
		// Layer 79 is cast to ShopState. Its components 10–12 and sprites 20–23 are hidden on
		// every call, even when the bar was left inactive because of an overlay.
		ShopState shop = (ShopState)ScreenManager.getLayer(79);
		shop.getComponent(12).setVisible(false);
		shop.getComponent(11).setVisible(false);
		shop.getComponent(10).setVisible(false);
		shop.getSprite(22).setVisible(false);
		shop.getSprite(23).setVisible(false);
		shop.getSprite(21).setVisible(false);
		shop.getSprite(20).setVisible(false);
	}
}
