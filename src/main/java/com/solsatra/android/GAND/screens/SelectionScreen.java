/*
 * Quest selection layer whose command ids encode both a quest row and an action. Action 4 carries
 * out the goal of the chosen quest of the CharQuestDialog's character, and action 6 starts that
 * quest. Command -1 and any other action are ignored.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.engine.Log2;

public final class SelectionScreen extends GUILayer {

    // ---------------------------------------------

	SelectionScreen(int layoutId, short[][] content) {
		super(layoutId, content);
	}

    public static SelectionScreen getInstance() {
    	return (SelectionScreen) ScreenManager.getLayer(20);
    }
    
    @Override
	public final void onShow() {
	}

	@Override
	public final void refreshContent() {
		onEnter();
	}

	@Override
	public final void onCommand(int command) {
    	
        if (command == -1) {
        	return;
        }
        else {
    		
    		// Commands carry the quest index and the action in blocks of 33 ids
    		int idx				= command / 33;
    		// For example, command 70 gives idx 70/33 = 2 and action 70%33 = 4.
    		int questAction		= command % 33;
    		
    		Log2.log("SELECTED " + idx);
    		
    		switch (questAction) {
    		case 4:

        		CharQuestDialog questDialog		= CharQuestDialog.getInstance();
        		// questOrder maps the row to a quest id, which is looked up for the dialog's
        		// character and online-world flag.
        		int questId 					= questDialog.questOrder[idx];
    	    	BuildingData quest				= CatalogHolder.questManager.getQuest(questDialog.characterId, questId, questDialog.isOnlineWorld);
    	    	
    	    	int goalType 		= quest.actionType;
    	    	int targetId 		= quest.targetId;
    	    	
    			Analytics.track(35);
    			
    			// The HUD is restored before the goal action runs.
    			CharQuestDialog.getInstance().restoreHud();
    			
    			// Goal type 3 applies action 1 and type 10 applies action 0 to the target. Type 5
    			// highlights the building, or opens BuildingScreen at the target when the city has
    			// none. Type 13 triggers the entry, and type 14 moves into and enters building
    			// 0/target when it exists. Any other type runs the dialog's quest actions.
    			switch (goalType) {
    			case 3:
    				Quest.applyAction(1, targetId, false);
    				break;

    			case 5:
    				com.solsatra.android.GAND.city.Pedestrian target = CityManager.getCurrentCity().findBuilding(targetId);
    				if (target == null) {
    					BuildingScreen.getInstance().openAt(targetId, false, true);
    					break;
    				}
    				target.highlight(1500, -1, 3);
    				break;
    				
    			case 10:
        			Quest.applyAction(0, targetId, false);
    				break;

    			case 13:
    				// findEntry's result is used directly, so this goal requires the target to
    				// exist in the current city.
    				CityManager.getCurrentCity().findEntry(targetId).trigger();
    				break;

    			case 14:
    				// Enter building
				    
				    CityBuilding entry = CityManager.getCurrentCity().getBuilding(0, targetId);
				    
				    if (entry != null) {
					    entry.startMove(500, -1, 2);
					    ScreenManager2.getInstance().enter(entry);
				    }
				    
    				break;

    			default:
    				CharQuestDialog.getInstance().triggerQuestActions(idx);
    				break;
    			} 					

    			break;

    		case 6:

    			Analytics.track(31);
    			CharQuestDialog.getInstance().startQuest(idx);
    			
    			break;		
    		}
        }		
	}

}
