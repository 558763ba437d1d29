/*
 * Floating timer panel anchored over a CityBuilding that shows progress, time left and a speed-up
 * price. showOffer stores the building, a vertical offset and whether a dialog accompanies it,
 * then activates the layer. onShow recomputes everything from offer.startTime and clears the offer
 * once time is up. Buying spends the price cached by the last onShow, so onShow must have run
 * since the offer changed.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class CountdownMenu extends GUILayer
{
    /**
     * Null when no offer is shown; onShow does nothing while it is null.
     */
    public CityBuilding offer;
    private int                   cachedSeconds;
    private int                   offsetY;

    public boolean                showOnResume = false;


    CountdownMenu(int i, short[][] data)
    {
        super(i, data);
    }


    public static CountdownMenu getCountdownMenu()
    {
        return (CountdownMenu) ScreenManager.getLayer(90);
    }


    public final void showOffer(CityBuilding cit, int offY, boolean toggleDialog)
    {
        offer = cit;
        showOnResume = toggleDialog;
        offsetY = offY;
        setActiveWithFlag(true, false);
    }


    @Override
    public final void onCommandExtra(int id)
    {
    }


    @Override
    public final void onCommand(int id)
    {
        switch (id)
        {
            case -1:
                return;
            case 1: // BUY WITH SPEEDUPS
                int speedUps = TimeUtil.decode(cachedSeconds);
                if (Inventory.trySpend(speedUps))
                {
                    // On a successful spend, startTime is moved back by the full duration through
                    // TimeUtil.timeAgo. Whether or not the spend succeeds, clearOffer then closes
                    // the layer.
                    offer.startTime = TimeUtil.timeAgo(offer.getTimerBonus() * 1000);
                    Analytics.logEvent(82);
                }
                else
                {
                    Analytics.logEvent(33);
                }
                clearOffer();
                break;
        }
    }


    public final void clearOffer()
    {
        offer = null;
        setActiveWithFlag(false, false);
    }


    @Override
    public final void onEnter()
    {
        // onShow runs first so that position, texts and the cached price exist before the dialog
        // is attached to component 1.
        onShow();
        if (showOnResume)
        {
            DialogManager.getInstance().attachTo(this, getComponent(1), null, 0);
            DialogManager.getInstance().activateLayer(true);
        }
    }


    @Override
    public final void onResume()
    {
    }


    @Override
    public final void onShow()
    {
        if (offer != null)
        {
            long maxSeconds = offer.getTimerBonus() * 1000;
            long secondsElapsed = TimeUtil.elapsedSince(offer.startTime);

            // Gives the percentage of the duration that has passed: 30000 elapsed of 60000 gives
            // 50. maxSeconds must be nonzero, or the long division throws ArithmeticException.
            getProgressBar(2).setValue((int) (secondsElapsed * 100L / maxSeconds));
            getTextLabel(4).setTextOnly(StringTable.formatTime(maxSeconds - secondsElapsed));
            Camera cc = CityManager.getCityState();
            // Places the layer at the building centre relative to the camera's world origin,
            // scaled by zoom. offsetY is added before scaling.
            bounds.x = cc.scaleByZoom(offer.getCenterX() - cc.worldToScreenX(0));
            bounds.y = cc.scaleByZoom(offer.getCenterY() - cc.worldToScreenY(0) + offsetY);
            cachedSeconds = TimeUtil.encode(Inventory.getSpeedUpCost((int) (maxSeconds - secondsElapsed)));
            // A price of zero or less hides elements 1 and 3, so nothing can be bought.
            if (TimeUtil.decode(cachedSeconds) <= 0)
            {
                getElement(1).setVisible(false);
                getElement(3).setVisible(false);
            }
            else
            {
                getElement(1).setVisible(true);
                getElement(3).setVisible(true);
                getComponent(1).setText(StringTable.formatNumber(TimeUtil.decode(cachedSeconds)));
            }


            // The texts above are still written on the final update, where the remaining time can
            // be zero or negative, before the offer is cleared.
            if (secondsElapsed >= maxSeconds)
            {
                clearOffer();
            }
        }
    }


    @Override
    public final void onHide()
    {
        // Closes the dialog only when onEnter opened one, keyed on the same flag that showOffer
        // set.
        if (showOnResume)
        {
            DialogManager.getInstance().close();
        }
    }
}
