/*
 * Holds a finished building until its output is collected. On activation, if ScreenManager2 is
 * idle, the building takes the screen and event 43 is logged; on deactivation the screen is
 * cleared only if this building owns it. Entry shows the collect bubble unless actions are
 * pending, and exit clears the touch flag for bubble types 3 and 6.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.screens.ScreenManager2;
import com.solsatra.android.GAND.camera.Camera;

public final class QueueWaitState extends BaseState
{
    private static QueueWaitState instance;

    public static QueueWaitState getInstance()
    {
        if (QueueWaitState.instance == null) {
        	QueueWaitState.instance = new QueueWaitState();
        }
        return QueueWaitState.instance;
    }

    @Override
    public final void onActiveChanged(final Actor entOwner, final boolean value)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        if (value)
        {
            if (!ScreenManager2.getInstance().active)
            {
                Analytics.logEvent(43);
                ScreenManager2.getInstance().setOwner(cityBuilding);
            }
            // The return keeps an activating building from reaching the clear below and dropping
            // the screen it has just claimed.
            return;
        }
        if (ScreenManager2.getInstance().isOwner(cityBuilding))
        {
            ScreenManager2.getInstance().clearState();
        }
    }

    @Override
    public final void onEnter(final Actor actor)
    {
        final CityBuilding cityBuilding = (CityBuilding)actor;
        if (!cityBuilding.hasPendingActions())
        {
            cityBuilding.enableCollectBubble();
        }
    }

    @Override
    public final void onExit(final Actor entOwner)
    {
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        if (cityBuilding.hasTouchFlag && (cityBuilding.bubbleType == 3 || cityBuilding.bubbleType == 6))
        {
            cityBuilding.hasTouchFlag = false;
        }
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = CityManager.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.render(cityState);
        cityBuilding.renderExtras(cityState);
    }
}
