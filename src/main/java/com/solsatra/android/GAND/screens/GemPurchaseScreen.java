/*
 * Confirms a purchase paid in resource 1. onEnter shows the price held in gemAmount, and command 6
 * passes it to Inventory.spendMagic together with a GemPurchaseCallback. The back key maps to
 * command 5, which only records an analytics event before the layer closes.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ResetListener;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class GemPurchaseScreen extends GUILayer
{
    /**
     * Price in rotated form, read only through TimeUtil.unrotateInt.
     */
    public int gemAmount;
    /**
     * Dereferenced when spendMagic returns true and in GemPurchaseCallback.onPause, so it must be
     * assigned before a purchase.
     */
    public ResetListener confirmPanel;

    public GemPurchaseScreen(int layerId, short[][] layout)
    {
        super(layerId, layout);
    }

    public static GemPurchaseScreen getInstance()
    {
        return (GemPurchaseScreen)ScreenManager.getLayer(85);
    }

    @Override
    public final boolean onKeyEvent(int id, int... args)
    {
        boolean handled  = false;

        if (id == -1)
        {
            onCommand(5);
            handled = true;
        }

        return handled;
    }

    @Override
    public final void onCommand(int id)
    {
        if (id != -1)
        {
            switch (id)
            {
                case 5:
                    Analytics.trackEvent(29);
                    break;
                case 6:
                    int cost = TimeUtil.unrotateInt(gemAmount);

                    // On success the confirm panel is stopped. Both outcomes fall through to close
                    // the layer, while unknown ids return without closing it.
                    if (Inventory.spendMagic(cost, new GemPurchaseCallback(this, cost)))
                    {
                        Analytics.trackEvent(83);
                        confirmPanel.onStop();
                    }
                    else
                    {
                        Analytics.trackEvent(33);
                    }

                    break;
                default:
                    return;
            }

            activateLayer(false);
        }
    }

    @Override
    public final void onEnter()
    {
        Analytics.trackEvent(34);
        setFlag2(true);
        getComponent(6).setText(StringTable.formatNumber(TimeUtil.unrotateInt(gemAmount)));
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void onShow()
    {
    }
}
