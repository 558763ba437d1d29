/*
 * Intro state that shows only screen layer 16. Each frame it updates input and the screen manager
 * and renders the layers; touch and tick input are ignored. The single instance is created lazily
 * inside a synchronized getInstance, and onFinish sets the loader's steps to 1 and 4.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.screens.ScreenManager;

public final class StateIntro extends ResourceLoader
{

    private static StateIntro instance = null;

    private StateIntro()
    {}

    public static synchronized StateIntro getInstance()
    {
        if(instance == null)
            instance = new StateIntro();
        return instance;
    }

    @Override
    final int getProgressWeight()
    {
        return 11;
    }

    @Override
    final void onEnter()
    {
        // Clearing first leaves layer 16 as the only registered and shown layer.
        ScreenManager.clearAllLayers();
        ScreenManager.registerLayer(16);
        ScreenManager.showLayer(16);
    }

    @Override
    final void onExit()
    {
    }

    @Override
    final void onUpdate()
    {
        InputState.update();
        ScreenManager.update();
    }

    @Override
    final void onDraw()
    {
        ScreenManager.render();
    }

    @Override
    final void onTouch()
    {
    }

    @Override
    final void onFinish()
    {
        steps = (new int[] {
            1, 4
        });
    }

    @Override
    final void onTick(int i)
    {
    }
}
