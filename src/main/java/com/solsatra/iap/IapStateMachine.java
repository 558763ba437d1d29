/*
 * Reports in-app purchases as unavailable: the support and initiation checks return false, and
 * getInstance logs an initialization error and returns null. Server time comes from GLLib, and
 * shutdown releases GLLib resources before resetting its state.
 */
package com.solsatra.iap;

import com.solsatra.gllib.GLLib;

public final class IapStateMachine
{ 
	private static boolean enabled = false;

	public static boolean isIapSupported()
	{
		return false;
	}

	public static long getServerTime()
	{
		return GLLib.getServerTime();
	}

	public int state;
	public boolean busy;
	private static String[] productIds=null;
	private static GLLib glLib = null;

	public static boolean isInitiated() {
		return false;
	}

	public static void shutdown()
	{
		GLLib.releaseResources();
		GLLib.resetState();
	}

	public static IapStateMachine getInstance() 
	{
		GLLib.log("******* IAPStateMachine: ERROR *************** : NOT INITIATED CORRECTLY. PLEASE CALL Init() method before using any IAP feature");
		return null;
	}
	
}
