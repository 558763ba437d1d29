/*
 * Turns commands from the login screen into dialog state events, tracking analytics event 35 for
 * each one. Key -1 becomes command 11, which tracks event 28 instead and switches to the game
 * state through a loading screen. Command ids that are not listed are only logged.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Log2;

public final class FacebookLoginLayer extends GUILayer {

    FacebookLoginLayer(int id, short[][] layerContent) {
        super(id, layerContent);
    }
    
    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        // Only key -1 is consumed; every other key returns false.
        boolean result = false;
        if (keyCode == -1) {
            // process command specific for the key press
            onCommand(11);
            result = true;
        }
        return result;
    }
       
    @Override
    public final void onEnter(){
    }
    
    @Override
    public final void onCommand(int idx) {
        Log2.log("GUIFacebookLogin - Input! : " + idx);                
        // The command-to-event pairs are not in order (2→8, 3→7, 6→10, 7→9, 12→11, 16→12, 17→13,
        // 18→14), so check each pair against the screen before editing it.
        switch (idx) {
            case 2: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(8, null); 
                break;
            }
            case 3: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(7, null);
                break;
            }
            case 6: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(10, null);
                break;
            }
            case 7: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(9, null);
                break;
            }
            case 11: {
                Analytics.trackEvent(28);
                // This is the only case that leaves through a state switch instead of a state
                // event; it is also the back-key path.
                DialogManager.getInstance().switchStateThroughLoading(TycoonGameState.getInstance(), 0, "Loading...");
                break;
            }
            case 12: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(11, null);
                break;
            }
            case 16: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(12, null);
                break;
            }
            case 17: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(13, null);
                break;
            }
            case 18: {
                Analytics.trackEvent(35);
                DialogManager.getInstance().sendStateEvent(14, null);
                break;
            }
        }
    }   
}
