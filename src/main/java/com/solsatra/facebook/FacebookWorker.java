/*
 * Drives social-network login, data loading and sharing through SocialBridge, SocialService and
 * FacebookManager, answering each request's ResultCallback once. Each request stores its callback
 * in pendingCallbacks under an operation number: 1 for login, 2 and 3 for a data load, 7 for
 * share. Replies such as onLoginResponse, and failures, go through dispatchCallback. It removes
 * the entry, resets the matching start time and calls onData or onStatus with an error code. Login
 * must have succeeded before a data load can start, and logout or a data reset drops every pending
 * callback without answering it.
 */
package com.solsatra.facebook;

import com.solsatra.android2d.socialnetwork.FacebookManager;
import com.solsatra.android2d.socialnetwork.SocialBridge;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.social.ProfileCache;
import com.solsatra.gllib.social.SocialService;
import com.solsatra.gllib.social.SocialProfile;
import com.solsatra.callback.ResultCallback;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FacebookWorker
{
	private static int noState = -666;
	public long loginTimeout = 30000L;
	public long loadTimeout = 60000L;
	public boolean loggedIn = false;
	public boolean dataLoading = false;
	public boolean dataLoaded = false;
	public boolean friendsPermission = false;
	public boolean userDataReady = false;
	public long loginTime;
	public long loadDataTime;
	/**
	 * Keyed by operation number, one callback per operation, so a second put replaces the first.
	 */
	public Hashtable<Integer, ResultCallback> pendingCallbacks = new Hashtable();
	private boolean friendDataRequired = false;
	private static boolean enabledFlag;

	public static String getAccessToken()
	{
		return FeatureFlags.socialNetworkEnabled ? SocialBridge.getPlayerId() : "";
	}

	public static SocialProfile getCurrentUser()
	{
		return SocialService.getCurrentUser();
	}

	public static SocialProfile[] getFriendList()
	{
		return SocialService.getFriends();
	}

	public static String getUserId()
	{
		SocialService.getCurrentUser();
		// Throws NullPointerException if SocialService.getCurrentUser returns null.
		return SocialService.getCurrentUser().getId();
	}

	public static String getUserName()
	{
		SocialService.getCurrentUser();
		return SocialService.getCurrentUser().getName();
	}


	public FacebookWorker(String appId, String appSecret)
	{
		if (FeatureFlags.socialNetworkEnabled) {
			SocialBridge.initialize(appId, appSecret);
		}
	}

	/**
	 * Clears every pending callback, including login and share, without calling any of them.
	 */
	private void resetState()
	{
		this.dataLoaded = false;
		this.dataLoading = false;
		this.userDataReady = false;
		this.pendingCallbacks.clear();
	}

	public final boolean isFacebookReady()
	{
		return canUseFriends();
	}

	public final boolean canUseFriends()
	{
		return (this.loggedIn) && (this.friendsPermission);
	}

	private void startLoadData(int mode, int loadOption, ResultCallback dataCallback1, ResultCallback dataCallback2)
	{
		// Only one load runs at a time: a second request gets 2012 sent straight to dataCallback1,
		// which is never stored.
		if ((this.pendingCallbacks.containsKey(Integer.valueOf(2))) || (this.pendingCallbacks.containsKey(Integer.valueOf(3)))) {
			GLLib.log("FacebookWorker: ERROR: Trying to call LoadData() when a LoadData operation is still not finished");
			dataCallback1.onStatus(2012);
			return;
		}
		GLLib.log("FacebookWorker: loadData: 1 , " + loadOption);
		// If earlier data was loaded, this clears dataLoaded and dataLoading and drops all pending
		// callbacks; otherwise it only logs.
		resetUserData2();
		this.pendingCallbacks.put(Integer.valueOf(2), dataCallback1);

		// After that reset, the 2001 branch is reached only when dataLoading is true and
		// dataLoaded false, since a loaded state was just cleared.
		if (this.loggedIn)
		if ((!this.dataLoaded) && (!this.dataLoading))
			{
			// Operation 3 is registered only once the load actually starts; a failure of operation
			// 2 removes it again.
			this.pendingCallbacks.put(Integer.valueOf(3), dataCallback2);
			try {
				this.loadDataTime = GLLib.getCurrentTime();
				SocialBridge.setPageSize(1);
				// loadOption becomes the friends limit; loadDataWithCallbacks passes -1.
				SocialBridge.setFriendsLimit(loadOption);
				SocialService.sync();
				}
			catch (Exception e) {
				GLLib.log("FacebookWorker: Internal error when calling SocialNetwork.LoadData(): " + e.getMessage());
				e.printStackTrace();
				failOperation(2, 2004);
				}
			} else {
			failOperation(2, 2001);
			}
		else {
			GLLib.log("FacebookWorker: Error. Can't load data: Not Logged In Facebook");
			failOperation(2, 2008);
			}
		}

	private void clearOperationTime(int operation)
	{
		// Operation 7 and any other number have no timer, so nothing is cleared for them.
		switch (operation) {
		case 1:
			this.loginTime = 0L;break;
		case 2:
		case 3:
			this.loadDataTime = 0L;
			}
		}

	public void onLoginResponse(int state, String description)
	{
		GLLib.log("FacebookWorker: Received login response with state " + state + " and desc=" + description);
		// State 0 only logs, 1 marks login and sends "Login OK" as success, and 3 marks logout
		// with no callback. States 2, 4, 2013 and any unknown state fail the login with 2002,
		// 2005, 2013 and 2011.
		switch (state)
		{
		case 0:
			GLLib.log("FacebookWorker: Facebook Login opening");
			break;
		case 1:
			GLLib.log("FacebookWorker: Facebook Login opened...");
			this.loggedIn = true;
			dispatchCallback(1, "Login OK", true);
			break;
		case 2:
			GLLib.log("FacebookWorker: Facebook Login Closed: ERROR...");
			failOperation(1, 2002);
			break;
		case 3:
			GLLib.log("FacebookWorker: Facebook Login Closed...");
			this.loggedIn = false;
			break;
		case 4:
			GLLib.log("FacebookWorker: Facebook Login : User closed dialog");
			failOperation(1, 2005);
			break;
		case 2013:
			GLLib.log("FacebookWorker: Facebook Login : User didn't accept the Friend Permissions. Login cannot continue");
			failOperation(1, 2013);
			break;
		default:
			GLLib.log("FacebookWorker: Facebook Login. Response type not recognized");
			failOperation(1, 2011);
			}
		}

	public final void login(ResultCallback callback)
	{
		// The callback is stored before any check, so each failOperation(1, ...) below finds and
		// answers it.
		this.pendingCallbacks.put(Integer.valueOf(1), callback);

		if (this.loggedIn)
			failOperation(1, 2001);
		else if (FeatureFlags.socialNetworkEnabled)
			try {
				// On success the answer arrives later through onLoginResponse, not from this
				// method.
				this.loginTime = GLLib.getCurrentTime();
				if (FeatureFlags.socialNetworkEnabled) {
					SocialBridge.initialize();

					if (FeatureFlags.socialNetworkEnabled)
						ProfileCache.clear();
					}
				} catch (Exception e) {
				GLLib.log("FacebookWorker: Internal error when calling SocialNetwork.Login(): " + e.getMessage());
				e.printStackTrace();
				failOperation(1, 2003);
				}
		else {
			GLLib.log("FacebookWorker: Error. You need to enable GLLibConfig.SocialNetwork");
			failOperation(1, 2007);
			}
		}

	public final String getUserKey()
	{
		String facebookUserId = getUserId();

		// For example, the id "123" gives "facebook:123"; a null id gives a null key.
		return facebookUserId != null ? "facebook:" + facebookUserId : null;
		}

	public final boolean logout2()
	{
		boolean result = false;
		if (this.loggedIn)
			{
			// Flags and callbacks are cleared only after SocialService.logout returns; if it
			// throws, the result stays false and state is unchanged.
			try {
				SocialService.logout();
				this.friendsPermission = false;
				this.loggedIn = false;
				resetState();
				result = true;
				}
			catch (Exception e) {
				e.printStackTrace();
				}
			} else {
			GLLib.log("FacebookWorker: WARNING: Calling logout() but not currently logged.");
			}
		return result;
		}

	public final boolean isFriendDataRequired()
	{
		return this.friendDataRequired;
		}

	public final boolean resetUserData2()
	{
		boolean result = false;
		if (this.dataLoaded)
			{
			try {
				resetState();
				result = true;
				}
			catch (Exception ex)
			{
				ex.printStackTrace();
				}
			} else {
			GLLib.log("FacebookWorker: WARNING: Calling resetUserData() but data not completely loaded yet.");
			}
		return result;
		}

	public final boolean isLoggedIn()
	{
		return this.loggedIn;
		}

	public final void loadDataWithCallbacks(ResultCallback dataCallback1, ResultCallback dataCallback2)
	{
		startLoadData(1, -1, dataCallback1, dataCallback2);
		}

	public final void setFriendDataRequired(boolean friendDataRequired)
	{
		this.friendDataRequired = friendDataRequired;
		}

	public void failOperation(int operation, int errorCode)
	{
		dispatchCallback(operation, Integer.valueOf(errorCode), false);
		}

	public ResultCallback getCallback(int operation)
	{
		if ((this.pendingCallbacks != null) && (this.pendingCallbacks.containsKey(Integer.valueOf(operation))))
			return (ResultCallback)this.pendingCallbacks.get(Integer.valueOf(operation));

		return null;
		}

	public void dispatchCallback(int operation, Object result, boolean success)
	{
		ResultCallback dataCallback = getCallback(operation);
		if (dataCallback != null)
			{
			this.pendingCallbacks.remove(Integer.valueOf(operation));
			clearOperationTime(operation);
			if (success) {
				dataCallback.onData(result);
			} else {
				dataCallback.onStatus((Integer) result);

				// A failed load also discards the second load callback unanswered, freeing both
				// slots for a new load.
				if (operation == 2) {
					this.pendingCallbacks.remove(Integer.valueOf(3));
				}
			}
			} else {
			GLLib.log("FacebookWorker: WARNING: Trying to call " + (success ? "SUCCESS" : "ERROR") + " callback of type " + operation + " but callback is null !!. Result: " + result);

			// The operation's timer is reset even when no callback was waiting.
			clearOperationTime(operation);
			}
		}

	public final void cancelAllOperations()
	{
		// The second load callback is dropped first, so a running load is answered once with 1008
		// through its first callback.
		if (this.pendingCallbacks.containsKey(Integer.valueOf(2))) {
			this.pendingCallbacks.remove(Integer.valueOf(3));
			}
		Enumeration e = this.pendingCallbacks.elements();
		while (e.hasMoreElements()) {
			ResultCallback callback = (ResultCallback)e.nextElement();
			callback.onStatus(1008);
			}
		this.pendingCallbacks.clear();
		}

	public final void share(String dialog, String data, ResultCallback callback)
	{
		try {
			if (callback != null) {
				// With a null callback nothing is stored, and a later failure of operation 7 only
				// logs a warning.
				this.pendingCallbacks.put(Integer.valueOf(7), callback);
				}

			if (FeatureFlags.socialNetworkEnabled)
				FacebookManager.sendGameRequest(dialog, data);
			}
		catch (Exception e) {
			e.printStackTrace();
			failOperation(7, 2003);
			}
		}
}
