/*
 * Drives a building while it is being moved in edit mode. Entering or activating shows EditHud for
 * the building, and leaving hides it. Button events confirm, cancel or exit. Confirming finishes
 * placement, updates rankings, and then restarts or redirects the brain of each walker the current
 * city reports; it also posts a tutorial event. onUpdate watches the pointer and, during an active
 * drag over the footprint, records each new building position in lastSnapshot and logs an
 * analytics event.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.CreditsScreen;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.camera.Camera;
import java.util.Vector;

public final class DragState extends BaseState {
	 /**
	  * Last recorded building position; through getInstance it is one snapshot shared by whichever
	  * building is dragged.
	  */
	 private Position lastSnapshot;
	 private static DragState instance;
	 /**
	  * Reused list created on the first confirm and filled by the current city; every element is
	  * cast to Pedestrian.
	  */
	 private static Vector pendingButtons;
	    
	    
	    public DragState()
	    {
	        lastSnapshot = new Position();
	    }

	    public static DragState getInstance()
	    {
	        if (DragState.instance == null)
	            DragState.instance = new DragState();
	        return DragState.instance;
	    }

	    /**
	     * Posts catalog event 154 with -1 for the other arguments and, while the tutorial is
	     * enabled, moves the tutorial to step 11.
	     */
	    private static void sendTutorialEvent()
	    {
	    	CatalogHolder.instance.post(154, -1, -1, -1, -1);
	    	if(PlayerProfile.getProfile().tutorialEnabled)
	        	TutorialScreen.getInstance().setStep(11);
	    }

	    @Override
	    public final void onActiveChanged(Actor entOwner, boolean value)
	    {
	        if (value)
	        {
	        	int n = 1;
	            CityBuilding cityBuilding = (CityBuilding)entOwner;
	            EditHud instance = EditHud.getInstance();
	            // The last setSelectedBlock flag is true only when the map has no selection and no
	            // exit is requested; the third flag is true whenever there is no selection.
	            if (cityBuilding.map.hasSelection || ((CityBuilding)entOwner).map.exitRequested)
	            {
	                n = 0;
	            }
	            instance.setSelectedBlock(cityBuilding, true, !((CityBuilding)entOwner).map.hasSelection, n != 0);
	            EditHud.getInstance().activate(true);
	        }
	        else
	        {
	            EditHud.getInstance().hide();
	        }
	    }

	    @Override
	    public final void onEnter(Actor actor)
	    {
	        if (actor instanceof CityBuilding)
	        {
	            CityBuilding cityBuilding = (CityBuilding)actor;
	            // Category 1 buildings drop any pending effect through the map's detach queue
	            // before editing starts.
	            if (cityBuilding.category == 1 && cityBuilding.pendingEffect != null)
	            {
	                cityBuilding.map.detachQueued(cityBuilding.pendingEffect);
	                cityBuilding.pendingEffect = null;
	            }
	        }
	        this.onActiveChanged(actor, true);
	    }

	    @Override
	    public final void onEvent(Actor entOwner, int n)
	    {
	        Log2.log("Button pressed " + n);
	        CityBuilding cityBuilding = (CityBuilding)entOwner;
	        // Buttons 1 and 2 break out to the tutorial event at the end, 0 sends it itself and
	        // returns, and any other value returns without it.
	        switch (n)
	        {
	            case 1:
	                cityBuilding.map.exitCity(true);
	                break;
	            case 2:
	            	// A building with occupants opens CreditsScreen instead of cancelling
	            	// placement.
	            	if (cityBuilding.occupants.size() > 0)
	            	{
	            		CreditsScreen.getInstance().activate(true);
	            	}
	            	else
	            	{
	            		cityBuilding.map.cancelPlacement();
	            	}
	            	break;
	            case 0:
	                // Placement is finished and rankings are updated before any walker's brain is
	                // touched.
	                cityBuilding.map.finishPlacement();
	                cityBuilding.map.updateRankings();
	                if (DragState.pendingButtons == null)
	                    DragState.pendingButtons = new Vector();
	                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().collectAllBuildings(DragState.pendingButtons);
	                for (int i = 0; i < DragState.pendingButtons.size(); ++i)
	                {
	                    Pedestrian pedestrian = (Pedestrian)DragState.pendingButtons.elementAt(i);
	                    if (pedestrian.hasEnemyAi())
	                    {
	                    	EnemyAi enemyAi = (EnemyAi)pedestrian.brain;
	                        // Enemy brain states: 3 starts an attack; 6 retreats only if its world
	                        // exists and that world's state is not 2; 7 is cleared; any other
	                        // state is left alone.
	                        if (enemyAi.state == 3)
	                        {
	                        	enemyAi.startAttack();
	                        }
	                        else if (enemyAi.state == 6 && enemyAi.world != null && enemyAi.world.state != 2)
	                        {
	                        	enemyAi.startRetreat();
	                        }
	                        else if(enemyAi.state == 7)
	                        	enemyAi.clear();
	                    }
	                    else if (pedestrian.hasUnitBrain())
	                    {
	                        ((UnitBrain)pedestrian.brain).restartState();
	                    }
	                }
	                // Confirming sends the tutorial event here and returns, skipping the shared
	                // call below so the event is not sent twice; notifyEnabled is set only while
	                // the tutorial is on.
	                sendTutorialEvent();
	                if(PlayerProfile.getProfile().tutorialEnabled)
	                	cityBuilding.notifyEnabled=true;
	                return;
	            default:
	        		return;
	        }
	        sendTutorialEvent();
	    }

	    @Override
	    public final void onExit(Actor actor)
	    {
	        onActiveChanged(actor, false);
	    }

	    @Override
	    public final void onRender(Actor entOwner)
	    {
	        Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
	        CityBuilding cityBuilding = (CityBuilding)entOwner;
	        cityBuilding.renderBackground(cityState);
	        cityBuilding.renderEffects(cityState);
	        cityBuilding.render(cityState);
	    }

	    @Override
	    public final void onUpdate(Actor entOwner)
	    {
	        CityBuilding cityBuilding = (CityBuilding)entOwner;
	        CityManager map = cityBuilding.map;
	        int pointerX = InputState.getPointerX();
	        int pointerY = InputState.getPointerY();
	        Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
	        // map.viewX and viewY are read after each screenToTile call, so the pointer's cell is
	        // copied out before the second call, which uses the building's position.
	        map.screenToTile(cityState.worldToScreenX(pointerX), cityState.worldToScreenY(pointerY));
	        int cellCoordX = map.viewX;
	        int cellCoordY = map.viewY;
	        map.screenToTile(cityBuilding.getX(), cityBuilding.getY());
	        // Only a pointer inside the footprint, width by height tiles from the building's cell,
	        // counts.
	        if (CityManager.isInsideRect(cellCoordX, cellCoordY, map.viewX, map.viewY, cityBuilding.getWidthTiles(), cityBuilding.getHeightTiles()))
	        {
	        	// ok means the building has not moved since the last snapshot; all three
	        	// coordinates must match.
	        	boolean ok = cityBuilding.position.x == this.lastSnapshot.x
	                && cityBuilding.position.y == this.lastSnapshot.y
	                && cityBuilding.position.z == this.lastSnapshot.z;
	            
	            // Only a changed position during an active drag updates the snapshot and logs
	            // event 42, so each move is logged once.
	            if (!ok && InputState.isDragActive())
	            {
	                Log2.log("[" + this.lastSnapshot.x + ", " + this.lastSnapshot.y + ", " + this.lastSnapshot.z + "] == [" + cityBuilding.position.x + ", " + cityBuilding.position.y + ", " + cityBuilding.position.z + "]");
	                Log2.log("Are they the same? "+ok);
	                this.lastSnapshot.x = cityBuilding.position.x;
	                this.lastSnapshot.y = cityBuilding.position.y;
	                this.lastSnapshot.z = cityBuilding.position.z;
	                Analytics.logEvent(42);
	            }
	        }
	    }
}
