/*
 * Shows a selected building's edit panel without dragging it. Entry tints the building, turns on
 * alpha blending and shows EditHud; exit turns blending off and hides the HUD. Button 1 exits the
 * city. Button 2 opens CreditsScreen for an occupied building, or else cancels placement and
 * requests a save.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.CreditsScreen;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.gllib.geometry.GlBatch;

public final class PanelState extends BaseState
{
    private static PanelState instance;
    static
    {
    	PanelState.instance = null;
    }

    public static PanelState getInstance()
    {
        if (PanelState.instance == null) {
        	PanelState.instance = new PanelState();
        }
        return PanelState.instance;
    }

    @Override
    public final void onActiveChanged(Actor entOwner, boolean value)
    {
        if (value)
        {
            final CityBuilding cityBuilding = (CityBuilding)entOwner;
            final EditHud instance = EditHud.getInstance();
            // Unlike DragState, the second flag is false; the last flag is true only with no
            // selection and no exit requested.
            instance.setSelectedBlock(cityBuilding, false, !cityBuilding.map.hasSelection, !cityBuilding.map.hasSelection && !cityBuilding.map.exitRequested);
        EditHud.getInstance().activate(true);
       
        }
        else
        {

            EditHud.getInstance().hide();
        }
    }

    @Override
    public final void onEnter(final Actor actor)
    {
        // The tint is applied with alpha blending on; onExit turns blending back off.
        actor.setColorTint(2013200384);
        actor.setAlphaBlend(true);
        if (actor instanceof CityBuilding)
        {
            final CityBuilding cityBuilding = (CityBuilding)actor;
            if (cityBuilding.category == 1 && cityBuilding.pendingEffect != null)
            {
                cityBuilding.map.detachQueued(cityBuilding.pendingEffect);
                cityBuilding.pendingEffect = null;
            }
        }
        this.onActiveChanged(actor, true);
    }

    @Override
    public final void onEvent(final Actor entOwner, final int n)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        switch (n)
        {
            case 1:
                cityBuilding.map.exitCity(true);
                return;
            // Case 2 falls through into default, which only returns, so both branches end the
            // call.
            case 2:
            	if (cityBuilding.occupants.size() > 0)
            	{
            		CreditsScreen.getInstance().activate(true);
            	}
            	else
            	{
            		cityBuilding.map.cancelPlacement();
                	RmsManager.requestSave();
            	}
            default:
            	return;
        }
    }

    @Override
    public final void onExit(final Actor actor)
    {
        actor.setAlphaBlend(false);
        this.onActiveChanged(actor, false);
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.renderBackground(cityState);
        cityBuilding.renderEffects(cityState);
        cityBuilding.render(cityState);
        // Blend mode and colour are reset to mode 0 and full 255 values after drawing, so later
        // draws start from that state.
        GlBatch.setBlendMode(0);
        GlBatch.setColor(255, 255, 255, 255);
    }
}
