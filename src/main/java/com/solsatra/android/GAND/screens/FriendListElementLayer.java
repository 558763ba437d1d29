/*
 * Handles a press inside an achievement row. It divides the command index by the 20-element block
 * size to find the entry, claims it through TaskTracker, and redraws that row plus row 7 in the
 * shared list layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.engine.Log2;

public final class FriendListElementLayer extends GUILayer {

    FriendListElementLayer(int id, short[][] layerContent) {
        super(id, layerContent);
    }
    
    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        boolean result = false;
        // Key -1 sends command 0, which claims entry 0.
        if (keyCode == -1) {
            // process command specific for the key press
            onCommand(0);
            result = true;
        }
        return result;
    }

    @Override
    public final void onCommand(int idx) {        
        switch (idx){
            case -1: {
                Log2.log("GUILayer_FriendListElement. ERROR: Invalid Input: " + idx);
            }break;
            default: {
                // Each row holds 20 elements, so element index 68 belongs to entry 3 (elements
                // 60–79).
                int gcId = idx/20;
                TaskTracker.get().claim(gcId);
                
                AchievementListLayer.getInstance().populateElement(gcId, false);
                // Row 7 is redrawn on every claim. isRightToLeft is false for both calls, so no
                // star positions are swapped.
                AchievementListLayer.getInstance().populateElement(7, false);
                
                Analytics.trackEvent(35);
            }
        }
    }
}
