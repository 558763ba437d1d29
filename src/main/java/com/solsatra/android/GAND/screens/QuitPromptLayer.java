/*
 * Quit confirmation layer: key -1 or command 2 logs analytics event 28, hides the ad banner and
 * deactivates the layer. Key 3 is consumed with no action, and entering the layer hides
 * ConfirmScreen3 and sets flag 2.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

import com.solsatra.android.GAND.social.DmkOnline;
public final class QuitPromptLayer extends GUILayer
{

	public QuitPromptLayer(int p_layerId, short[][] p_elementsDesc)
	{
		super(p_layerId, p_elementsDesc);
	}

	@Override
	public final boolean onKeyEvent(int p_key, int... p_args)
	{
		boolean eventProcessed = true;
		switch (p_key)
		{

		case -1:
			onCommand(2);
			break;
		
		case 3:
			break;

		// Any other key is reported as unhandled.
		default:
			eventProcessed = false;
			break;
		}
		return eventProcessed;
	}

	@Override
	public final void onCommand(int p_command)
	{
		switch (p_command)
		{

		case 2:
			Analytics.trackEvent(28);
			DmkOnline.hideGLAdsBanner();
			activateLayer(false);
			break;
		}
		
	}

	@Override
	public final void onEnter()
	{
		ConfirmScreen3.getInstance().activateLayer(false);
		setFlag2(true);
	}

}
