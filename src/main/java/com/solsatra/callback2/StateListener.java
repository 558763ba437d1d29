/*
 * Callbacks for a received user id, data loading and login changes.
 */
package com.solsatra.callback2;

public abstract interface StateListener
{
	  public abstract void onUserIdReceived(String userId);

	  public abstract void onDataLoaded(boolean loaded);

	  public abstract void onLoginChanged(boolean loggedIn);

}
