/*
 * Drives the minigame overlay. showLoadingLayer picks a text and a set of visible widgets from the
 * current city's finishMode, sizes the text box to a layout rectangle and, for modes 0 and 2, arms
 * a start delay. onShow is called repeatedly; it resets the counter labels and counts that delay
 * down by the frame delta, then sends the matching tutorial trigger to the city. refreshContent
 * and showTutorial both rebuild the overlay through showLoadingLayer, while hideTutorial restores
 * the play view. Key handling depends on the city's exitEnabled flag.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tween;

import com.solsatra.android.GAND.balance.StringTable;
public final class MinigameScreen extends GUILayer 
{
	private Tween spareWidgetA;
	private Tween spareWidgetB;
	
	private int tutorialRounds = -1;
	private int roundTimer = 0;
	private String loadingText = "";
	/**
	 * Set to 3000 by showLoadingLayer for modes 0 and 2; 0 means no trigger is pending.
	 */
	private int startDelay = 0;
	
	MinigameScreen(int objectID, short rects[][]) 
	{
		super(objectID, rects);
		spareWidgetA = null;
		spareWidgetB = null;
	}
	
	public final void setEnabled(boolean b) { setActive(b); }
	public static MinigameScreen getInstance()
	{
		return (MinigameScreen) ScreenManager.getLayer(162);
	}
		
	@Override
	public final boolean onKeyEvent(int keyCode, int... auxCodes) 
	{		
		boolean handled = false;
		switch (keyCode) 
		{
			// When exit is enabled, key 3 is consumed with no action. Otherwise it opens the
			// options menu through command 0 and still returns false.
			case 3:
				if(CityManager.getCurrentCity().exitEnabled)
					handled = true;
				else
					onCommand(0);
				break;
				
			// The back key opens layer 128 only when exit is enabled; otherwise it is left
			// unhandled.
			case -1:
				if(CityManager.getCurrentCity().exitEnabled)
				{
					ScreenManager.registerLayer(128);	
					ScreenManager.showLayer(128);
					handled = true;
				}
				break;
		}

		return handled;
	}
	
	@Override
	public final void onCommand(int command)  
	{
		switch (command) 
		{
			case 0:
			{
                PauseMenuLayer.getInstance().openOptions();
                Analytics.logEvent(34);
			}
			break;
			
			case -1:
				break;
		}		
	}
	
	/**
	 * rect holds left, top, right and bottom. For example, {100, 50, 400, 250} places the
	 * background at 100,50 with size 300x200. It puts the label at 120,65 with 260 and 160 in
	 * value slots 6 and 7, and the corner sprite at 370,225.
	 */
	private void adaptTextBox(int[] rect)
	{
		Log2.logTagged("Redios!", "Adapt Text box (" + rect[0] + ", " + rect[1] + ", " + rect[2] + ", " + rect[3] + ")");
        AnimatedSprite background = getSprite(16);
        TextLabel lbl = getLabel(20);
        AnimatedSprite cornerSprite = getSprite(21);
        background.setPosition(rect[0], rect[1]);
        background.setSrcWidth(rect[2]-rect[0]);
        background.setSrcHeight(rect[3]-rect[1]);
        int t_OFFX = 20;
        int t_OFFY = 15;
        lbl.setPosition(rect[0]+t_OFFX, rect[1]+t_OFFY);
        lbl.setValueAt(6, rect[2]-rect[0]-40);
        lbl.setValueAt(7, rect[3]-rect[1]-40);
        cornerSprite.setPosition(rect[2]-30, rect[3]-25);
       
	}
	
	@Override
	public final void onEnter() 
	{
		ScreenManager.dialogShown = true;
	}

	@Override
	public final void onExit() 
	{
		boolean bExitEnabled = CityManager.getCurrentCity().exitEnabled;
	}

	
	@Override
	public final void onShow() 
	{
		CityManager.getCurrentCity();
		// These labels are rewritten on every call, so the counters always read 0, /3 and 00:00.
		getLabel(10).setTextOnly(""+0);
		getLabel(9).setTextOnly("/"+3);
		getLabel(13).setTextOnly(""+0+0+":0"+0);
		getLabel(10).setValueAt(9, 6);
		// sends the minigame trigger once the start delay has run out
		if(startDelay > 0)
		{
			// For example, starting from 3000 with a delta of 16 per call, the trigger fires on
			// the 188th call. The delay is then pinned at 0, so it fires only once.
			startDelay -= FrameTimer.getDelta();
			if(startDelay <= 0)
			{
				startDelay = 0;
				// Mode 0 sends trigger 0 and mode 2 sends trigger 2; mode 1 never arms the delay.
				if(CityManager.getCurrentCity().finishMode == 0)
				{
					Log2.logTagged("Redios!", "Crow Minigame Send Trigger Initial");
					CityManager.getCurrentCity().triggerTutorial(0);
				}
				else if(CityManager.getCurrentCity().finishMode == 2)
				{
					Log2.logTagged("Redios!", "Crow Minigame Send Trigger Ready");
					CityManager.getCurrentCity().triggerTutorial(2);
				}
			}
		}
		// While tutorialRounds is 0 or more, each time roundTimer runs out an event is logged and
		// the count drops by one. Event 50 is logged with a 1150 reload while rounds remain, then
		// event 51 on the last round. After that the count is -1 and this block stops.
		if(tutorialRounds >= 0)
		{
			roundTimer -= FrameTimer.getDelta();
			if(roundTimer <= 0)
			{
				if(tutorialRounds > 0)
				{
					Analytics.logEvent(50);
					roundTimer = 1150;
				}
				else
				{
					Analytics.logEvent(51);
					roundTimer = 0;
				}
				tutorialRounds--;
			}
		}
	}

	@Override
	public final void refreshContent() 
	{
		ScreenManager.dialogShown = true;
		getElement(8).setVisible(true);
		boolean bExitEnabled = CityManager.getCurrentCity().exitEnabled;
		
		// The visibility set here for label 20 is overridden by showLoadingLayer, which always
		// shows that label.
		MinigameScreen.getInstance().getLabel(20).setVisible(bExitEnabled);
		showLoadingLayer();
	}
	
	public final void showTutorial() { showLoadingLayer(); }

	public final void hideTutorial(){
		Log2.logTagged("MINIGAME ZURG: ", "Hide tutorial ");
		
		// Shows component 0 and hides the overlay pieces that showLoadingLayer may have shown,
		// including the text label.
		getComponent(0).setVisible(true);
		getWidget(14).setVisible(false);
		getSprite(21).setVisible(false);
		getSprite(16).setVisible(false);
        getLabel(20).setVisible(false);
        getWidget(1).setVisible(false);
        getSprite(17).setVisible(false);
        getSprite(19).setVisible(false);
        getSprite(18).setVisible(false);
	}
	
	public final void showLoadingLayer() {
		ScreenManager.dialogShown = true;
		
		int nId = CityManager.getCurrentCity().finishMode;
		// finishMode selects string 125 plus the mode; for example, mode 2 reads string 127.
		loadingText = "" + StringTable.getString(125 + nId);
		Log2.log("Crow Showing Loading Layer with text: " + loadingText);

        getLabel(20).setVisible(true);
        getLabel(20).setTextOnly(loadingText);
		
        // Calculate updated text box
        int a [] = {0,0,0,0};
        switch(nId){
        case 0:
    		getSprite(12).setVisible(false);
    		getSprite(21).setVisible(false);
    		getSprite(16).setVisible(true);
    		getComponent(0).setVisible(false);
    		getWidget(14).setVisible(true);
    		getWidget(1).setVisible(false);
    		getSprite(17).setVisible(false);
    		getSprite(19).setVisible(false);
    		getSprite(18).setVisible(false);
    		// Every case copies element 15's rectangle into a; the mode only changes which pieces
    		// are visible and whether the delay is armed.
    		getGuiElement(15).getRectOnGui(a, 0, 0);
    		startDelay = 3000;
    		getSprite(18).setVisible(false);
        	break;
        case 1:
    		getSprite(16).setVisible(true);
    		getSprite(21).setVisible(false);
    		getWidget(14).setVisible(true);
    		getWidget(1).setVisible(false);
    		getSprite(17).setVisible(true);
    		getSprite(19).setVisible(false);
    		getSprite(18).setVisible(false);
    		getGuiElement(15).getRectOnGui(a, 0, 0);
        	break;
        case 2:
    		getSprite(16).setVisible(true);
    		getSprite(21).setVisible(false);
    		getWidget(14).setVisible(false);
    		getWidget(1).setVisible(true);
    		getSprite(17).setVisible(false);
    		getSprite(19).setVisible(true);
    		getSprite(18).setVisible(true);
    		getGuiElement(15).getRectOnGui(a, 0, 0);
    		startDelay = 3000;
        	break;
        }
        
        adaptTextBox(a);
	}
	
}
