package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper;

import android.app.Activity;

import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal.UniversalWrapper;

/**
 * Entry point that sets up the wrapper.
 * The setup of the wrapper should always start in the WrapperFacade.
 * @see UniversalWrapper
 */
public class WrapperFacade {
	
	/**
	 * Get the Wrapper from the Facade
	 * 
	 * @param activity - Activity where the game is running.
	 * @return wrapper object to proceed
	 */
	public static WrapperBase initialize(Activity activity)
	{
		// Just using the Universal Wrapper
		UniversalWrapper.getInstance().attach(activity);
		// attach runs setUp on every call, so each initialize rebuilds the checkers and dialog on
		// the one shared instance for the new activity.
		return UniversalWrapper.getInstance();
	}
	
}
