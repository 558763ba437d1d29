/*
 * Represents one language option. Its languageId is compared with the current StringTable language
 * to decide whether buttons 1 and 3 are shown, and command 2 switches the game to that language. A
 * switch saves the choice and shows the loading layer with a localized text. It also starts a
 * countdown that onShow runs down by frame time until layer 9 is suspended.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class LanguageScreen extends GUILayer {
	
	//	The id to be set in StringTable
	int languageId = 0;
	
	/**
	 * Copied into countdown on every language switch.
	 */
	private int resetDelay = 3000;
	private int countdown = 0;
	
	private Widget languageBox = null;
	
	public LanguageScreen(int ID, short layout[][]) {
		super(ID, layout);
	}

	private LanguageScreen(LanguageScreen other) {
		super(other, true);
	}

	@Override
	public final Widget setFocusable(boolean flag) {
		// Ignores flag and always returns a duplicated copy of this entry.
		return new LanguageScreen(this);
	}
	
	public final void setButtonsVisible(boolean val)
	{
		getElement(3).setVisible(val);
		getElement(1).setVisible(val);
		if(val)
			ItemListScreen2.getInstance();
	}
	
	@Override
	public final void onCommand(int command) {
		switch (command) {
		case 2:
			Analytics.logEvent(35);
			Button2 component = getComponent(2);
			
			// Gives press feedback: the button scales to 80, then a chained tween returns it to
			// 100.
			Tweener.tweenScaleStart(component.scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null)
				.then(Tweener.tweenScale(component.scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
			// Pressing the entry for the current language only plays the tween.
			if (StringTable.getLanguage() != languageId) {
				// the loading layer is hidden again once this countdown runs out
				countdown = resetDelay;
				
				// switching to or from language 17 rearranges the top bar
				if(StringTable.getLanguage() == 17 || languageId == 17){
					if (!Log2.isDebug()) {	
						if(languageId == 17){
							PauseMenuLayer.getInstance().slideTopBar(true, false);
						}else{							
							PauseMenuLayer.getInstance().slideTopBar(false, false);
						}
					}
					PauseMenuLayer.getInstance().swapButtons();
				}
				// The language is set before string 16384 is fetched, so the loading text is read
				// in the new language.
				StringTable.setLanguage(languageId);
				RmsManager.saveMask(1);
				LoadingLayer.showWithText(StringTable.getString(16384), false);
			}
			break;
		}
	}
	
	@Override
	public final void onShow() {
		if(countdown > 0)
		{
			// The countdown never drops below zero, so the check below sees exactly 0 only on the
			// call where it runs out. Layer 9 is suspended only if the loading layer is still
			// active at that moment.
			countdown = GLUtil.clampMin(0, countdown - GLLib.getFrameTime());
			if(countdown == 0 && LoadingLayer.instance().isActive())
			{
				ScreenManager.suspendLayer(9);
			}
		}
	}
	
	@Override
	public final void refreshContent() {
		refreshLanguageSelection();
	}
	
	public final void refreshLanguageSelection(){
		Log2.log("Current language index: " + StringTable.getLanguage() + " Language flag id: " + languageId);
		// True only for the entry that matches the active language; for example, languageId 3
		// while language 3 is active shows the buttons.
		boolean languageSelected = StringTable.getLanguage() == languageId;
		
		setButtonsVisible(languageSelected);
	}
	
}
