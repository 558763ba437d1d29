/*
 * Shows a pedestrian's wait, placed at the pedestrian's screen position, and lets the player pay
 * gems to skip it. onEnter prepares the bar and calls onShow. onShow recomputes progress,
 * remaining time, position and price, and closes the layer once the wait is over. onCommand then
 * spends the price kept in itemIndex, or cancels.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.ads.AdManager;

import com.solsatra.android.GAND.balance.StringTable;
/**
 * Progress layer: shows the elapsed wait as a progress bar, the remaining time
 * and the gem price to finish instantly.
 */
public final class LayerPurchase extends GUILayer
{
    /**
     * Holds the skip price in the form produced by TimeUtil.rotateInt; every read goes through
     * unrotateInt.
     */
    private int itemIndex;
    private ProgressBar2 progressBar;

    LayerPurchase(int type, short[][] data)
    {
        super(type, data);
    }

    @Override
    public final void onCommand(int i)
    {
        switch(i)
        {
            case 2:     //Buy
                if (AdManager.getInstance() != null && AdManager.isInitialized())
                    AdManager.exitScreen();
                Inventory.setPendingMagicDeduction(0);
                Inventory.setPendingGemDeduction(0);
                // On success, the wait time is captured before skipWait runs and is then passed to
                // the ad tracker. On failure, an error sound plays instead, and in either case the
                // layer closes.
                if(Inventory.payGemsNoCallback(TimeUtil.unrotateInt(itemIndex)))
                {
                    Analytics.playSound(82);
                    int nWaitTime = ((Pedestrian) null).getWaitTime();
                    ((Pedestrian) null).skipWait();
                      if (AdManager.getInstance() != null && AdManager.isInitialized())
                        AdManager.trackPlayTime(nWaitTime);
                }
                else
                {
                    Analytics.playSound(33);
                }

                activateLayer(false);
            break;

            case 4:     // Cancel
                Analytics.playSound(30);
                activateLayer(false);
            break;
        }

    }

    @Override
    public final void onEnter()
    {
        Analytics.playSound(34);
        getSprite(6).setOpacity(65);
        progressBar=getProgressBar(5);
        // Language 17 turns on the bar's flashing; the options screen reverses its sliders for the
        // same value.
        if (17 == StringTable.getLanguage())
        {
            progressBar.setFlashing(true);
        }
        else
        {
            progressBar.setFlashing(false);
        }
        onShow();
    }

    @Override
    public final void onHide()
    {

    }

    @Override
    public final void onShow()
    {
        // members are read through a null Pedestrian reference
        Pedestrian pedestrian = null;

        int totalWaitTime  =  pedestrian.waitLimit;
        int totalElapsedTime =  pedestrian.waitTimer;

        // Integer percentage of the wait already elapsed, multiplied before dividing. For example,
        // waitLimit 600 and waitTimer 150 give 100 * 150 / 600 = 25. waitLimit must be non-zero.
        int percentage = (int) (100 * totalElapsedTime / totalWaitTime);

        progressBar.setValue(percentage);

        getLabel(7).setContent(StringTable.formatTime(totalWaitTime - totalElapsedTime));

        Camera cam = CityManager.getCityState();
        // World position minus the camera's world-to-screen origin, scaled by zoom; y is also
        // raised by labelOffset.
        bounds.x = cam.scaleByZoom(pedestrian.getPosX() - cam.worldToScreenX(0));
        bounds.y = cam.scaleByZoom(pedestrian.getPosY() - pedestrian.labelOffset - cam.worldToScreenY(0));

        itemIndex = pedestrian.getSkipPrice();
        itemIndex=TimeUtil.rotateInt(itemIndex);
        // A price of zero or less hides the buy elements 2 and 6; otherwise the formatted price is
        // written on component 2.
        if (TimeUtil.unrotateInt(itemIndex) <= 0)
        {
            getElement(2).setVisible(false);
            getElement(6).setVisible(false);
        }
        else
        {
            getComponent(2).setText(StringTable.formatNumber(TimeUtil.unrotateInt(itemIndex)));
        }

        // The layer closes itself once elapsed time reaches the limit, after the display has been
        // updated.
        if(totalElapsedTime >= totalWaitTime) 
        {
        	activateLayer(false);
        }
    }

    @Override
    public final void onRefresh()
    {
    	// Behaves the same as the Cancel command.
    	Analytics.playSound(30);
    	activateLayer(false);
    }
    
    @Override
    public final void refreshContent()
    {
        getLabel(8).setContent(((Pedestrian) null).getName());
    }
}
