/*
 * Chooses the UI language at startup, then moves to the title state. onEnter prefers a language
 * saved earlier, falls back to the device language, and opens the selection list on layer 116 only
 * when both are -1. In the first two cases it sets the language, saves with mask 1 and calls
 * advance at once. advance closes the loading layer and switches to StateTitle through loading
 * mode 0. runSteps and drawProgress keep the screen layers updating and drawn while loading steps
 * run.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ItemListScreen2;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.util.Advanceable;
import com.solsatra.android.GAND.engine.Log2;

public final class StateLanguageSelection extends ResourceLoader
    implements Advanceable
{

    private static StateLanguageSelection instance = null;

    public StateLanguageSelection()
    {
    }

    public static StateLanguageSelection getInstance()
    {
        if (instance == null) {
            instance = new StateLanguageSelection();
        }

        return instance;
    }

    @Override
    public final int getProgressWeight()
    {
        return 3;
    }

    @Override
    public final void onEnter()
    {
        int savedLanguage = StringTable.getSelectedLanguage();
        int phoneLanguage = StringTable.getDeviceLanguage();
        Log2.log("LANGUAGE", new StringBuilder().append("Phone Language ").append(phoneLanguage).append(" Current Language: ").append(savedLanguage).toString());
        // Examples: device -1 and saved -1 open the list. Device 2 with saved 5 uses 5, because
        // the saved value is checked first. Device 2 with saved -1 uses 2.
        if ((phoneLanguage == -1) && (savedLanguage == -1)){
            Log2.log("LANGUAGE", "Opening the language selection window");
            ScreenManager.clearAllLayers();
            ScreenManager.registerLayer(116);
            ScreenManager.showLayer(116);
   
            ItemListScreen2 screen = ItemListScreen2.getInstance();
            screen.getComponent(3).setVisible(false);
            // This branch does not call advance, so the state stays here until advance is invoked
            // from outside through the Advanceable interface.
            screen.activateLayer(true);
        }
        else if (savedLanguage != -1) {
            Log2.log("LANGUAGE", new StringBuilder().append("Using previously selected language: ").append(savedLanguage).toString());
            StringTable.setLanguageSelected(true);
            StringTable.setLanguage(savedLanguage);
            // The save runs before advance, so the chosen language is stored before the state
            // switch starts.
            RmsManager.saveMask(1);
            advance();
        }
        else {
            Log2.log("LANGUAGE", new StringBuilder().append("Using device's language: ").append(phoneLanguage).toString());
            StringTable.setLanguageSelected(true);
            StringTable.setLanguage(phoneLanguage);
            RmsManager.saveMask(1);
            advance();
        }
    }
  
    @Override
    final void onExit()
    {
    }

    @Override
    public final void onUpdate()
    {
        InputState.update();
        ScreenManager.update();
    }

    @Override
    public final void onDraw()
    {
        SpriteBank.draw(0, 0, 0, false);
        ScreenManager.render();
    }

    @Override
    public final void onTouch()
    {
    }
    
    @Override
    public final void runSteps()
    {
        // The base loader runs first; input and screens are then updated, so the list stays
        // interactive while steps run.
        super.runSteps();
        InputState.update();
        ScreenManager.update();
    }
  
    @Override
    public final void onFinish() {

    }

    @Override
    public final void drawProgress()
    {
        // Layers are rendered after the base progress drawing, so they appear on top of it.
        super.drawProgress();
        ScreenManager.render();
    }

    @Override
    public final void advance() {
        Log2.print("State_LanguageSelection: Switching to state GAMEPLAY ...");
        LoadingLayer.close();
        // The target is StateTitle, reached through loading mode 0 with a "Loading..." label.
        DialogManager.getInstance().switchStateThroughLoading(StateTitle.getInstance(), 0, "Loading...");
    }

    @Override
    public final void onTick(int action)
    {
    }

}
