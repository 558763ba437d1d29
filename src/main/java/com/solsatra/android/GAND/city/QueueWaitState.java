package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.game.Analytics;
import com.solsatra.android.GAND.game.GameWorld;
import com.solsatra.android.GAND.screens.StageScene;
import com.solsatra.android.GAND.view.Camera;

/**
 * Singleton state for a building waiting for collection.
 */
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
            // Claims the stage scene only when it is free, so one building cannot take it from
            // another.
            if (!StageScene.getInstance().active)
            {
                Analytics.logEvent(43);
                StageScene.getInstance().setOwner(cityBuilding);
            }
            return;
        }
        // On deactivation the scene is cleared only if this building owns it.
        if (StageScene.getInstance().isOwner(cityBuilding))
        {
            StageScene.getInstance().clearState();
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
        // The touch flag is cleared on exit only for pending types 3 and 6.
        if (cityBuilding.hasTouchFlag && (cityBuilding.pendingType == 3 || cityBuilding.pendingType == 6))
        {
            cityBuilding.hasTouchFlag = false;
        }
    }

    @Override
    public final void onRender(final Actor entOwner)
    {
        final Camera cityState = GameWorld.getCityState();
        final CityBuilding cityBuilding = (CityBuilding)entOwner;
        cityBuilding.render(cityState);
        cityBuilding.renderExtras(cityState);
    }
}
