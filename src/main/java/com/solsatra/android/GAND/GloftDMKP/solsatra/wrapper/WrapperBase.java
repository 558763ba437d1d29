package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper;

/**
 * What the wrapper's start activity drives: the checks that run before the game, the session
 * tracking on resume and pause, and ending the app when the checks have failed.
 */
public abstract class WrapperBase {

	public abstract void startChecks();

	public abstract void startTracking();

	public abstract void stopTracking();

	public abstract void terminateIfInvalid();
}
