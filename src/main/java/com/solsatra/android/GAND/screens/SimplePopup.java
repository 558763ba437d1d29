/*
 * A popup that can only be dismissed. Entering it sets flag 2 and logs event 34; button 5 and the
 * back key both log event 30 and deactivate the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class SimplePopup extends GUILayer
{
    SimplePopup(int id, short[][] components)
    {
        super(id, components);
    }

	@Override
	public final boolean onKeyEvent(final int keyCode, final int... args)
	{
		if(keyCode == -1)
		{
			// keyCode -1 is routed through button 5, so the back key and Cancel behave the same.
			onCommand(5);
            return true;
        }
        return false;
	}

    @Override
    public final void onCommand(int command)
    {
        switch (command)
        {
            case -1:
                break;
            case 5: // Cancel
                Analytics.logEvent(30);
                activateLayer(false);
                break;

            default:
                break;
        }
    }

	@Override
	public final void onShow()
	{
	}

	@Override
	public final void onHide()
	{
	}

	@Override
	public final void onEnter()
	{
		setFlag2(true);
        Analytics.logEvent(34);
	}

}
