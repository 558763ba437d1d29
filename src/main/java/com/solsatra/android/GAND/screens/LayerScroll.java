/*
 * A layer whose back key always opens layer 0x80. Its command 1 closes layers 47 and 48 and the
 * edit HUD and plays sound 19, and on entry it shifts two elements left to clear a screen cutout.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

public final class LayerScroll extends GUILayer
{
    public static LayerScroll getInstance()
    {
        return (LayerScroll)ScreenManager.getLayer(102);
    }

    public LayerScroll(int type, short[][] data)
    {
        super(type, data);
    }

    @Override
    public final boolean onKeyEvent(int key, int... pos)
    {
        boolean ret = false;

        if(key == -1)
        {
            ScreenManager.registerLayer(0x00000080);
            ScreenManager.showLayer(0x00000080);
            ret = true;
        }
        return ret;
    }

    @Override
    public final void onCommand(int cmd)
    {
        if (cmd == -1) return;
        switch(cmd)
        {
        case 1:
            Analytics.playSound(35);
            ScreenManager.getLayer(47).activateLayer(false);
            // Layer 48 is closed only when active, while layer 47 is closed unconditionally.
            if(ScreenManager.getLayer(48).active)
            {
                ScreenManager.getLayer(48).activateLayer(false);
            }

            if(EditHud.getInstance().isActive())
                EditHud.getInstance().hide();
            Analytics.play(19, true);
            Analytics.playSound(35);
       break;
        }
    }

    @Override
    public final void onEnter()
    {
        // Scales the base-resolution cutout inset to the real screen. A width of 1920 against a
        // base of 960 gives scale 2, so an inset of 30 moves component 1 and label 2 left by 60.
        // Each onEnter subtracts again from the current x.
        float scale = (float)(GLLib.getScreenWidth()) / (float)AppPaths.getBaseWidth();
        getComponent(1).bounds.x -= AppPaths.cutoutInset * scale;
        getLabel(2).bounds.x -= AppPaths.cutoutInset * scale;
    }

    @Override
    public final void onHide(){}

    @Override
    public final void onShow(){}
}
