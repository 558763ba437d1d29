/*
 * Handles the buy action for a building item. Command 5 looks up the city building that matches
 * itemSlot.slot and then does one of three things: starts its character's quest dialog, selects
 * the building if it is busy, or opens buy mode when no such building exists. The owner must set
 * itemSlot before the command arrives, because the handler dereferences it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.engine.Position;

import com.solsatra.android.GAND.balance.CityManager;
public final class ItemBuyAction extends GUILayer
{
	/**
	 * Supplies the slot and level read by command 5; it is null after construction.
	 */
	BuildingData itemSlot;

    ItemBuyAction(int nElements, short layout[][]){
    	super(nElements, layout);
    	itemSlot = null;
    }

    private ItemBuyAction(ItemBuyAction other, boolean duplicate) {
		super(other, duplicate);
	}
    
	@Override
	public final Widget setFocusable(boolean focusable) { 
		// Returns a new copy built from this layer instead of changing this one, passing focusable
		// as the copy constructor's second argument.
		return new ItemBuyAction(this, focusable);
	}
    
    @Override
    public final void onCommand(int command)
    {
    	switch(command)
    	{
    		case 5:
	            {
	        		com.solsatra.android.GAND.city.CityManager actualCity = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
	            	Pedestrian station = actualCity.findBuildingByType(itemSlot.slot);
	            	
	                // On a free station, the building panel is closed and any pending pedestrian
	                // is dismissed, which closes the panel a second time. The station timer is
	                // then restarted before the quest dialog is tried.
	                if(station != null && !station.isBusy())
	                {
	            		Analytics.logEvent(31);//LOG
	            		BuildingScreen.getInstance().closePanel();
	                	if(actualCity.pendingPedestrian != null)
	                	{
	                		actualCity.dismissPendingPedestrian();
	                		BuildingScreen.getInstance().closePanel();
	                	}
                		station.setTimer(1500, -1, 3);
	                    // The dialog opens only for an interactable station that has no city entry
	                    // and is not waiting. itemSlot.level is passed to CharQuestDialog as the
	                    // quest index.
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
	                else
	                {
	                	Analytics.logEvent(35);//LOG
	                	// A busy station is selected at the origin position, using the character
	                	// slot found for the same item slot, and the item select screen is hidden.
	                	// A missing station opens buy mode instead.
	                	if(station != null && station.isBusy())
	                	{
	                		int charSlot = com.solsatra.android.GAND.balance.ShopManager.findCharacterSlot(itemSlot.slot);
	                		BuildingScreen.getInstance().selectItem(itemSlot.slot, charSlot, new Position(0.0F, 0.0F, 0.0F));
	                		ItemSelectScreen.getInstance().hideIfShown();
	                	}
	                	else
	                		BuildingScreen.getInstance().showBuyMode(itemSlot.slot);
	                		
	                }
                    break;
                }
    	}
    }

    @Override
	public final void refreshContent()
    {
    	onEnter();
    }

}
