/*
 * Collects the player's age and gender on a consent screen and, once a valid age is confirmed,
 * records it through UserAge, marks COPPA handling as required and closes itself. onEnter resets
 * the screen each time it is entered or refreshed. It also looks up the two panels that onCommand
 * toggles, so onEnter must run before any panel command. Confirming with command 19 succeeds only
 * for an age of 1 to 99 stored earlier through setUserAge. The other commands open the code entry
 * layer or localized legal pages while online.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.state.CoppaState;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class CoppaAgeScreen extends GUILayer {
	
	/**
	 * Looked up in onEnter as sprite 14 and null until then; genderPanel is set the same way from
	 * sprite 17.
	 */
	private AnimatedSprite agePanel;
	
	private AnimatedSprite genderPanel;
	
	// 0 when no panel is open, 1 or 2 for the open panel; passed to UserAge.setGender
	private int selectedGender = 0;
	
	// The age inserted
	private int userAge = 0;
	
	private int spareCount = 0;
	
	public CoppaAgeScreen(int ID, short layout[][]) {
		super(ID, layout);
	}

	public static CoppaAgeScreen getInstance() {
		// Returns the layer registered under id 140, cast to this type.
		return (CoppaAgeScreen) ScreenManager.getLayer(140);
	}
    
	@Override
	public final boolean onKeyEvent(int keyCode, int... auxCodes) {
		boolean handled = false;
		
		switch(keyCode){
		// The back key opens layer 128 and is reported handled; every other key returns false.
		case -1:
			ScreenManager.registerLayer(128);	
			ScreenManager.showLayer(128);	
			handled = true;
			break;
			
		}
		
		return handled;
	}
	
	@Override
	public final void onCommand(int command) {
		
		Log2.log("GUICoppaAge - Input! : " + command);
		switch (command) {
		case 11:
			Analytics.logEvent(35);
			// The two panels exclude each other: opening one hides the other, and selectedGender
			// follows whichever is visible. For example, pressing 11 twice leaves both panels
			// hidden and selectedGender at 0.
			agePanel.setVisible(!agePanel.isVisible());
			genderPanel.setVisible(false);
			selectedGender = agePanel.isVisible() ? 1 : 0;
			break;
			
		case 12:
			Analytics.logEvent(35);
			agePanel.setVisible(false);
			genderPanel.setVisible(!genderPanel.isVisible());
			selectedGender = genderPanel.isVisible() ? 2 : 0;
			break;
		case 18:
			{
				CodeEntryMenu login = (CodeEntryMenu) ScreenManager.getLayer(141);
				login.activateLayer(true);
			}
			break;

		// Accepts only ages 1 to 99. The 0 set by onEnter, or any value of 100 or more, shows
		// error 32942 and keeps the screen open.
		case 19:
			if(userAge > 0 && userAge <= 99){
				
				Analytics.logEvent(31);
				UserAge.setAgeDateTime(GLLib.getCurrentTime());// set date/time
				
				UserAge.setUserAge(userAge, 0);
				
				// re-apply gender
				UserAge.setGender(selectedGender);
				UserAge.clearAgeSkipped();

				// set age to native application
				UserAge.refreshAgeServices();
				
				UserAge.alwaysTrueS();
				
				//Accept disclaimer
				UserAge.acceptDisclaimer();
    			
				// onEnter clears this flag again, so re-entering the screen leaves it false until
				// an age is confirmed anew.
				CoppaState.setCoppaRequired(true);
				AdManager.onLeaveScreen();
    			
				activateLayer(false);
			}
			else
			{
				ScreenManager.showConnectionError(32942);
			}
			break;
			
		case 20:
			Analytics.logEvent(35);
			if (DmkOnline.isConnected()) 
			{
				GLLib.openUrl(AppPaths.buildPrivacyUrl(StringTable.getLanguageCode(StringTable.getLanguage())));
			}
			break;
			
		case 21:
			Analytics.logEvent(35);
			if (DmkOnline.isConnected()) 
			{
				GLLib.openUrl(AppPaths.buildTermsUrl(StringTable.getLanguageCode(StringTable.getLanguage())));
			}
			break;
			
		case 22:
			Analytics.logEvent(35);
			if (DmkOnline.isConnected()) 
			{
				// Unlike the other links, this one passes the locale code rather than the language
				// code.
				GLLib.openUrl(AppPaths.buildLegalUrl(StringTable.getLocaleCode(StringTable.getLanguage())));
			}
			break;	
			
		case 23:
			Analytics.logEvent(35);
			if (DmkOnline.isConnected()) 
			{
				String langCode = StringTable.getLanguageCode(StringTable.getLanguage());
				if(langCode.toLowerCase().equals("sc"))
				{
					
				}
				else if(langCode.toLowerCase().equals("tc"))
				{
					
				}
				GLLib.openUrl(AppPaths.buildContactUrl(StringTable.getLanguageCode(StringTable.getLanguage())));
			}
			break;
			
		default:
			Log2.log("GUICOPPA_Age: Input not recognized: " + command);
			break;
		}
	}
	
	/**
	 * Stores any value but only displays 1 to 99; 0, negatives and values of 100 or more show "--"
	 * in component 18.
	 */
	public final void setUserAge(int value) {
		userAge = value;
		
		if (userAge > 0 && userAge < 100) {
			getComponent(18).setText("" + userAge);
		} else {
			getComponent(18).setText("--");
		}
	}
	
	@Override
	public final void onEnter() {
		// Cleared on every entry, so the flag is only true after command 19 confirms an age.
		CoppaState.setCoppaRequired(false);
		setFlag2(true);
		
		setUserAge(0);
		
		AdManager.onEnterScreen();
		
		Log2.log("---- COPPA ----  com.solsatra.android.wrapper.Utils.getUserAge() = " + AppPaths.getUserAge());
		Log2.log("---- COPPA ----  com.solsatra.android.wrapper.Utils.getUserGender() = " + AppPaths.getUserGender());
		
		// When the stored age string is anything other than "-1", the stored age and gender are
		// passed back to their own setters.
		if(AppPaths.getUserAge().compareTo("-1") != 0){
			AppPaths.setUserAge(AppPaths.getUserAge());
			Log2.log("---- COPPA - inside if ----  com.solsatra.android.wrapper.Utils.getUserGender() = " + AppPaths.getUserGender());
			
			AppPaths.setUserGender(AppPaths.getUserGender());
		}
		
		selectedGender = 0;
		
		agePanel = getSprite(14);
		genderPanel = getSprite(17);
		
		agePanel.setVisible(false);
		genderPanel.setVisible(false);
		
		getLabel(7).setVisible(false);
		// Label 7 is hidden and label 8 moves to the midpoint of both; for example, y values of
		// 200 and 300 place label 8 at 250.
		getLabel(8).setPosY((getLabel(8).getY() + getLabel(7).getY()) / 2);

		Analytics.logScreenView(24);
	}
	
	@Override
	public final void onExit() {
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void onShow() {
	}
	
	@Override
	public final void refreshContent() {
		super.refreshContent();
		// Rerunning onEnter clears the entered age, the open panel and the COPPA flag.
		onEnter();
	}
	
}
