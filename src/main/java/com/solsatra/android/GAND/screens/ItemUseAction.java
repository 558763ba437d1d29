/*
 * Handles the use action for a building item through command 7. It first hides the item list. It
 * then opens buy mode when the city has no building for itemSlot.slot; otherwise it restarts that
 * building's timer and may open its character quest dialog. Every path ends by deactivating the
 * bonus quest screen, and itemSlot must be set before the command arrives.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.quest.BuildingData;

import com.solsatra.android.GAND.balance.CityManager;
public final class ItemUseAction extends GUILayer
{
	/**
	 * Null after construction; command 7 reads its slot and level.
	 */
	BuildingData itemSlot;

    ItemUseAction(int nElements, short layout[][]){
    	super(nElements, layout);
    	itemSlot = null;
    }

    private ItemUseAction(ItemUseAction other, boolean duplicate) {
		super(other, duplicate);
	}
    
	@Override
	public final Widget setFocusable(boolean focusable) { 
		return new ItemUseAction(this, focusable);
	}
    
    @Override
    public final void onCommand(int command)
    {
    	switch(command)
    	{
    		case 7:
	            {
	        		com.solsatra.android.GAND.city.CityManager actualCity = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
	        		ItemListScreen.hide();
	            	Pedestrian station = actualCity.findBuildingByType(itemSlot.slot);
	            	
	                // With no building of this type yet, the player is sent to buy mode for the
	                // slot.
	                if(station == null)
	                {
	                	Analytics.logEvent(35);//LOG
	            		BuildingScreen.getInstance().showBuyMode(itemSlot.slot);
	                }
	                else
	                {
	                	// A pending pedestrian is dismissed and the building panel closed before
	                	// the timer restart; this path is logged as event 30.
	                	if(actualCity.pendingPedestrian != null)
	                	{
		            		Analytics.logEvent(30);//LOG
	                		actualCity.dismissPendingPedestrian();
	                		BuildingScreen.getInstance().closePanel();
	                	}
	                	
                		station.setTimer(1500, -1, 3);
	                    // When the station is interactable, has no city entry and is not waiting,
	                    // dependent dialogs are hidden and the quest dialog opens with
	                    // itemSlot.level as the quest index.
	                    if(station.interactable && actualCity.findEntry(station) == null && !station.isWaiting())
	                    {
	                        int questIndex = itemSlot.level;
	                        com.solsatra.android.GAND.city.CityManager actualCityM = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
	                        {
	                			if (actualCity.findEntry(station) != null) 
	                			{
	                		        if(!actualCityM.camera.isIdle())
	                		            station.setTimer(1500, -1, 3);
	                			}
	                			else
	                			{
	    	                        ScreenManager.hideDependentDialogs();
	    	                        CharQuestDialog.getInstance().show(station.characterType, questIndex, false, true, false,false,-1);	                
	                			}
	                        }    
	                     }
	                }
	            	// Runs on both branches, so the bonus quest screen closes whether or not a
	            	// building exists.
	            	BonusQuestScreen.getInstance().activateLayer(false);
                    break;
				}
    	}
    }
}
