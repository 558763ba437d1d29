/*
 * Drives a building while it is being placed on the city map. onEnter tints and alpha-blends the
 * building, posts to CatalogHolder, runs a one-time tutorial setup, then shows the EditHud bound
 * to the building; onExit removes the blend and hides the HUD. Each render re-checks map.canPlace
 * to enable HUD button 2 and deletion and to draw the building blended when placement fails.
 * onEvent uses the same check to hand the building to DragState or PanelState.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.screens.DialogManager;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.gllib.geometry.GlBatch;

public final class TurnState extends BaseState {
    private static TurnState instance;
    /**
     * Static, so the tutorial setup in onEnter runs at most once per process for all buildings
     * together.
     */
    private static boolean initialized;

    static {
        TurnState.initialized = false;
    }

    public static TurnState getInstance() {
        if(TurnState.instance == null) {
            TurnState.instance = new TurnState();
        }

        return TurnState.instance;
    }

    @Override
    public final void onEvent(Actor actor, int eventId) {
        CityBuilding building = (CityBuilding)actor;
        // The switch and the forwarded event happen only when the building isn't already in the
        // chosen state, so repeated events there are dropped.
        if(building.map.canPlace(building)) {
            if(!(building.state instanceof DragState)) {
                building.changeState(DragState.getInstance());
                building.notifyStateAction(eventId);
                return;
            }
        } else if(!(building.state instanceof PanelState)) {
            building.changeState(PanelState.getInstance());
            building.notifyStateAction(eventId);
        }
    }

    @Override
    public final void onActiveChanged(Actor actor, boolean active) {
        if(!active) {
            EditHud.getInstance().hide();
            return;
        }

        CityBuilding building = (CityBuilding)actor;
        EditHud hud = EditHud.getInstance();
        // The last two flags come from map state: the first is true when nothing is selected, the
        // second only when nothing is selected and no exit is requested.
        hud.bind(building, false, !building.map.hasSelection, !building.map.hasSelection && !building.map.exitRequested);
        hud.activateLayer(true);
    }

    @Override
    public final void onEnter(Actor actor) {
        actor.setColorTint(0x77FF0000);
        actor.setAlphaBlend(true);
        CatalogHolder.instance.post(0x99, -1, -1, -1, -1);
        if(PlayerProfile.getInstance().tutorialActive && !TurnState.initialized) {
            // tutorialStepShown keeps step 10 from being set a second time, on top of the limit
            // that initialized already puts on this block.
            if(!PlayerProfile.getInstance().tutorialStepShown) {
                PlayerProfile.getInstance().tutorialStepShown = true;
                TutorialScreen.getInstance().setStep(10);
            }

            DialogManager.getInstance().clear();
            CityManager.getCurrentCity().triggerMenuAction(-1);
            CityManager.getCurrentCity().board.hide();
            DialogManager.getInstance().hide();
            TurnState.initialized = true;
        }

        // Entering ends on the same path as an outside activation, so every entry binds and shows
        // the HUD.
        this.onActiveChanged(actor, true);
    }

    @Override
    public final void onExit(Actor actor) {
        actor.setAlphaBlend(false);
        this.onActiveChanged(actor, false);
    }

    @Override
    public final void onRender(Actor actor) {
        Camera camera = CityManager.getCityState();
        CityBuilding building = (CityBuilding)actor;
        boolean canPlace = building.map.canPlace(building);
        EditHud hud = EditHud.getInstance();
        hud.getButton(2).setEnabled(canPlace);
        hud.canDelete = canPlace;
        building.renderBase(camera);
        // Blending is switched after the base is drawn, so only the overlay and the building show
        // the invalid-placement look.
        building.setAlphaBlend(!canPlace);
        building.renderOverlay(camera);
        building.render(camera);
        // Blend mode and color go back to 0 and opaque white so later draws don't inherit this
        // building's settings.
        GlBatch.setBlendMode(0);
        GlBatch.setColor(255,255,255,255);
    }
}
