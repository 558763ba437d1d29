/*
 * Intro layer closed with the back key, which maps to command 4; that command logs event 30 and
 * deactivates the layer. On entry it logs event 34 and sets up two sprites. Sprite 6 shows the
 * state and category of BuildingTable entry (0, 2), fitted to control 5's on-screen rectangle, and
 * sprite 7 gets fixed values.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Log2;

public final class IntroScreen extends GUILayer
{
    /**
     * Static flag that starts false; nothing in this class changes it.
     */
    public static boolean launched;
    
    static {
        IntroScreen.launched = false;
    }
    
    public IntroScreen(final int layerId, final short[][] layout) {
        super(layerId, layout);
    }
    
    public static IntroScreen getInstance() {
        return (IntroScreen)ScreenManager.getLayer(168);
    }
    
    @Override
    public final boolean onKeyEvent(final int keyCode, final int... args) {
        final boolean consumed = true;
        boolean handled;
        if (keyCode == -1) {
            this.onCommand(4);
            handled = consumed;
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    @Override
    public final void onCommand(final int command) {
        switch (command) {
            default: {
                break;
            }
            case 4: {
                Analytics.logEvent(30);
                this.activateLayer(false);
            }
        }
    }
    
    @Override
    public final void onEnter() {
        this.setFlag2(true);
        this.setFlag64(true);
        Analytics.logEvent(34);
        final AnimatedSprite sprite = this.getSprite(6);
        sprite.paletteId = 3;
        sprite.setValueAt(6, BuildingTable.getState(0, 2));
        sprite.setValueAt(7, BuildingTable.getCategoryIndex(0, 2));
        // Control 5's rectangle is written into the shared Log2.rectCache array, so fitToRect must
        // read it before any other caller overwrites that cache.
        this.getControl(5).getRectOnGui(Log2.rectCache, 0, 0);
        sprite.fitToRect(Log2.rectCache, true, true, true, 0);
        final AnimatedSprite sprite2 = this.getSprite(7);
        sprite2.paletteId = 8;
        sprite2.setValueAt(6, 2);
        sprite2.setValueAt(7, -1);
        sprite2.setValueAt(8, 0);
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final void refreshContent() {
        this.reset();
        this.onEnter();
    }
}
