/*
 * Keeps the ban, removed-permission and version-update flags in DmkOnline's banning data in line
 * with server answers, and shows the matching blocking dialogs. checkEveResponse turns a
 * version-check HTTP response into a status code, which a link availability check may replace.
 * checkJanusResponse treats a 403 as removed permissions, and checkStandardProfile reads ban
 * markers from the profile. Each of them saves the flags and shows a dialog at once if
 * DialogManager is ready; otherwise checkBanningStatus acts on the saved flags later. Every dialog
 * goes through showBanningDialog, and all state is static and shared by every caller.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.state.StateFacebookLogin;
import com.solsatra.android.GAND.state.ResourceLoader;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.StateTitle;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.HttpResponse;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class Banning 
{
    /**
     * Shared dismiss action that getOnDismiss returns; it is attached to the
     * full-permissions-removed dialog.
     */
    private static Runnable onDismiss = new com.solsatra.android.GAND.social.CustomerCareOpener();

	static
	{
		new com.solsatra.android.GAND.social.UpdateOpener();
	}
	
	/**
	 * Set when a dialog is shown while an optional update is flagged, or through setDialogShowing;
	 * read back by isDialogShown.
	 */
	static boolean dialogShown = false;
	/**
	 * Cleared each time showBanningDialog gets past its early returns, and set only through
	 * setAborting.
	 */
	static boolean retryPending = false;
	
	/**
	 * Upper bound in milliseconds for the polling loop in checkEveResponse; at 100 ms per sleep
	 * that is about 100 polls before it stops waiting on LinkChecker.
	 */
	private static long linkCheckTimeout = 10000;//10 secs
	/**
	 * Id of request to know if link is available or not
	 */
	private static int dialogId;
	/**
	 * Only stored and returned in this class.
	 */
	private static boolean overlayActive;
	
	/**
	 * Together with the force argument of showBanningDialog, picks the dialog type. It is set
	 * before the banned-version and optional-update dialogs, reset at the start of each Eve check,
	 * and reset after each forced dialog.
	 */
	private static boolean forceUpdate = false;

	
	/**
	 * Set by the first showOptionalUpdate call that gets past the pause check. While it is set,
	 * isActionRequired ignores the optional flag and showBannedVersionDialog returns without
	 * showing anything.
	 */
	private static boolean updateOptionalShown;
	
	/**
	 * Whether no Eve response has been checked yet
	 */
	private static boolean firstCheck = true;
	
	/**
	 * @return true if an optional update is available
	 */
	public static boolean isUpdateOptional()
	{
		return DmkOnline.getBanningData().updateOptional;
	}

	public static boolean isFullPermissionRemoved()
	{
		return  DmkOnline.getBanningData().fullPermissionRemoved;
	}
	
	
	/**
	 * @return true if the user has been banned
	 */
	public static boolean isUserBanned()
	{
		return DmkOnline.getBanningData().userBanned;
	}
	
		
	/**
	 * Turns off RMS storage and marks ads invisible; called when the version is banned or full
	 * permissions are removed.
	 */
	static void clearBanningState()
	{
		com.solsatra.gllib.stream.RmsStore.setEnabled(false);
		com.solsatra.android.GAND.ads.AdManager.getInstance().visible = false;
	}
	
	protected static String getLocalizedKey()
	{
		return com.solsatra.android.GAND.balance.StringTable.getString(32852);
	}
	
	/**
	 * Records the permission loss before the dialog is shown. The dialog checks ban status, so
	 * this flag is what lets it through isBannedOrUpdateRequired.
	 */
	private static void showFullPermissionsRemoved ()
	{
		DmkOnline.getBanningData().fullPermissionRemoved = true;
		Log2.log(BANMNG, "Full permissions removed");
		showDialog(	
				com.solsatra.android.GAND.balance.StringTable.getString(8276), 
				com.solsatra.android.GAND.balance.StringTable.getString(8273), 
				getLocalizedKey(), 
				getOnDismiss(),
				false,
				true);
		clearBanningState();
	}
	
	
	protected static Runnable getOnDismiss()
	{
		return onDismiss;
	}
		
	/**
	 * An optional update counts only until its dialog has been shown once. Wifi updates, version
	 * bans, user bans and removed permissions count whenever they are flagged.
	 */
	public static boolean isActionRequired()
	{
		boolean versionOrTime = (DmkOnline.getBanningData().versionBanned) || (DmkOnline.getBanningData().updateOptional && !updateOptionalShown) || (DmkOnline.getBanningData().updateWithWifi);
		boolean userOrPermissions = DmkOnline.getBanningData().userBanned || isFullPermissionRemoved();
		
		return versionOrTime || userOrPermissions;
	}
	
	/**
	 * Does nothing while DmkOnline is paused. The first call, or any call with NVSFallback, sets
	 * and saves the optional flag. It then shows the dialog directly when the federation worker is
	 * missing or not ready; otherwise it asks the worker for version info and leaves the dialog to
	 * PopupShowCallback.
	 */
	public static void showOptionalUpdate(final Runnable onDismiss, final boolean NVSFallback)
	{
		if (DmkOnline.isPaused())
			return;
		
		if(!updateOptionalShown || NVSFallback)
		{
			updateOptionalShown = true;
			DmkOnline.getBanningData().updateOptional = true;
			DmkOnline.saveBanningData();

			// default values
			final String FALLBACK_UPDATE_ENABLED_CLIQUE_MSG = com.solsatra.android.GAND.balance.StringTable.getString(8225);

			if (DmkOnline.federationWorker == null || !DmkOnline.isFederationReady())
			{
				Log2.log(BANMNG, "Update Optional. Fed not initialized");
				String titleMsg = FALLBACK_UPDATE_ENABLED_CLIQUE_MSG;
				String msg = null;

				// Only the fallback path adds a body line, chosen by the stored updateWithWifi
				// flag; otherwise msg stays null.
				if (NVSFallback)
				{
					if (DmkOnline.getBanningData().updateWithWifi)
					{
						msg = "\\9\n" + com.solsatra.android.GAND.balance.StringTable.getString(8338);
					}
					else
					{
						msg = "\\9\n" + com.solsatra.android.GAND.balance.StringTable.getString(8337);
					}

				}

				// The first button runs onDismiss wrapped by wrapWithRetry, and the second runs it
				// directly. Force is on and the ban check is off, so this shows even when nothing
				// is banned.
				showBanningDialog(
						titleMsg, 
						msg, 
						com.solsatra.android.GAND.balance.StringTable.getString(8228), 
						com.solsatra.android.GAND.balance.StringTable.getString(8227), 
						wrapWithRetry(onDismiss), 
						com.solsatra.android.GAND.balance.StringTable.getString(8229), 
						onDismiss, 
						true, 
						false);
			}
			else
			{
				Log2.log(BANMNG, "Update Optional. Fed initialized");
				String localizedKey = FALLBACK_UPDATE_ENABLED_CLIQUE_MSG;

				DmkOnline.federationWorker.requestVersionInfo(new PopupShowCallback(localizedKey,NVSFallback,onDismiss));
			}
		}
	}
		
	/**
	 * Returns in a Callback the value of given localizable text
	 * @param localizedKey
	 * 			name of text in localizable_text and its OD code
	 * @param asset
	 * 			asset where the text is stored
	 */
	private static void loadAssetText(String localizedKey, String asset, ResultCallback callback)
	{
		Log2.log(BANMNG, "Getting asset: " + asset);
		// The text arrives asynchronously: CustomMessageCallback receives the asset result
		// together with localizedKey and passes it on to callback.
		DmkOnline.federationWorker.getAsset(null, asset, new CustomMessageCallback(callback, localizedKey));
	}
	
	/**
	 * Single-button variant with no subtitle, force off and the ban check on, so it shows nothing
	 * unless isBannedOrUpdateRequired holds.
	 */
	protected static void showDialog(String title, String message, final String buttonString, final Runnable onDismiss, boolean canCancel, boolean retry)
	{
		showBanningDialog(title, 
				null,
				message,
				buttonString,
				onDismiss,
				null,
				null,
				false,
				true);	
	}

	/**
	 * It returns early outside the allowed states, or when checkBanningStatus is set and nothing
	 * blocks. Otherwise it hides ads, and only if something blocks it starts the request that
	 * isLinkStatusOk later queries. It then localizes the title, saves the banning data and shows
	 * the dialog.
	 */
	protected static void showBanningDialog(String title, String subtitle, String message,  final String buttonString, final Runnable onDismiss, String secondButtonString, final Runnable onSecondButtonPress, boolean force, boolean checkBanningStatus)
	{
		//Only show the dialog in states that allow it
		if (!isInBannableState())
			return;

		//Return if there is no banning or required update to show
		if (checkBanningStatus && !isBannedOrUpdateRequired()) 
			return;
		
		com.solsatra.android.GAND.ads.AdManager.hideAds();
		retryPending = false;
		
		if (isBannedOrUpdateRequired())
		{
			dialogId = com.solsatra.android.GAND.engine.TimeUtil.startRequest(1);
		}
		
		// A null title falls back to a default string. A given title goes through a
		// language-specific formatter for three language codes and is left as is for all others.
		if(title == null)
		{
			title = com.solsatra.android.GAND.balance.StringTable.getString(8275);
		}
		else if (17 == com.solsatra.android.GAND.balance.StringTable.getLanguage())
		{
			title = com.solsatra.android.GAND.balance.StringTable.formatRussian(title);
		}
		else if (15 == com.solsatra.android.GAND.balance.StringTable.getLanguage())
		{
			title = com.solsatra.android.GAND.balance.StringTable.formatRomanian(title);
		}
		else if (2 == com.solsatra.android.GAND.balance.StringTable.getLanguage())
		{
			title = com.solsatra.android.GAND.balance.StringTable.formatFrench(title);
		}
		
		DmkOnline.saveBanningData();
		Log2.log(BANMNG, "Showing banning dialog with title: " + message + " and text: " + title);
		
		Log2.log(BANMNG, "Showing banning dialog in state: " + DialogManager.getInstance().currentState);
		
		// Only the optional-update case marks dialogShown; ban-only dialogs leave it unchanged.
		if(DmkOnline.getBanningData().updateOptional)
			dialogShown = true;
		
		//Show dialog
		if(checkBanningStatus  && (com.solsatra.android.GAND.ads.AdManager.getInstance() != null) && com.solsatra.android.GAND.ads.AdManager.isInitialized())
			com.solsatra.android.GAND.ads.AdManager.setBlocked(true);
		
		// Dialog type: with force and no pending forceUpdate it is 6, or 7 with a second button;
		// otherwise it is 0, or 9 with a second button. For example, checkEveResponse sets
		// forceUpdate before showBannedVersionDialog, so that forced call gets 0, not 6. The
		// argument after secondButtonString is true only for an optional update with nothing
		// blocking.
		ScreenManager.showDialogWithHelp(
				title,
				message,
				buttonString,
				true,
				new BanDialogCallback(onDismiss, onSecondButtonPress),
				new SavegameConflictSolver(),
		force && !forceUpdate ? (secondButtonString == null) ? 6 : 7 : (secondButtonString == null) ? 0 : 9,
		secondButtonString,
		DmkOnline.getBanningData().updateOptional && !isBannedOrUpdateRequired(),
		subtitle);
		
		// A forced dialog uses up forceUpdate, so the next forced dialog gets type 6 or 7 unless
		// something sets it again.
		if(force)
			forceUpdate = false;
	}
		
	/**
	 * Forwards with no second button, with force on and the status check off.
	 */
	private static void showBanningDialogWithDefaults(
			String title,  
			String subtitle,
			String message, 
			String buttonString, 
			Runnable onDismiss, 
			boolean force, 
			boolean checkStatus)
	{
		Banning.showBanningDialog(title, 
				subtitle,
				message, 
				buttonString, 
				onDismiss, 
				null, 
				null, 
				true, 
				false);
	}

	/**
	 * Acts on stored flags in priority order: removed permissions, then user ban, then version
	 * ban, then optional or wifi update. Only the first match shows a dialog, and onUpdate is used
	 * only for the optional update.
	 */
	public static void checkBanningStatus(final Runnable onUpdate)
	{    					
		Log2.log("BanningAndVersioning.checkBanningWithStoredData", "Checking if status of Banning has changed in the background");
		if(isFullPermissionRemoved())
		{
			Log2.log(BANMNG, "Full Permission Removed");
			showFullPermissionsRemoved();
		}
		else
		{
			if(DmkOnline.getBanningData().userBanned)
			{
				Log2.log(BANMNG, "The user is banned");
				// Re-reads banned_from from the stored profile so the ban message can be loaded
				// again.
				onUserBanned(DmkOnline.getProfile().json.optJSONObject("banned_from"));
			}
			else
			{
				if(DmkOnline.getBanningData().versionBanned)
				{
					Log2.log(BANMNG, "The version is banned");
					forceUpdate = true;
					showBannedVersionDialog(false);
				}
				else
				{
					if(!DmkOnline.getBanningData().updateOptional && !DmkOnline.getBanningData().updateWithWifi)  					
					{
						Log2.log(BANMNG, "Everything alright ;)");
					}
					else
					{
						Log2.log(BANMNG, "The version can be updated");
						forceUpdate = true;
						showOptionalUpdate(onUpdate, false);
					}
				}
			}
		}
	}

	/**
	 * The returned OptionalUpdateTask wraps onDismiss and becomes the first button of the
	 * optional-update dialog.
	 */
	static Runnable wrapWithRetry(final Runnable onDismiss)
	{
		return new OptionalUpdateTask(onDismiss);
	}
	
	/**
	 * Does nothing while paused or after the optional-update dialog has been shown. Otherwise it
	 * marks the version banned, clears RMS and ad state, saves, and shows a forced dialog whose
	 * button runs a RequiredUpdateTask.
	 */
	public static void showBannedVersionDialog(boolean NVSFallback)
	{
		if (DmkOnline.isPaused())
			return;
				
		if(updateOptionalShown)
			return;
		
		//Show dialog
		final Runnable onUpdate = new RequiredUpdateTask();
		
		String title = com.solsatra.android.GAND.balance.StringTable.getString(8226);
		String message = null;
		
		DmkOnline.getBanningData().versionBanned = true;
		clearBanningState();

		if (NVSFallback)
		{
			if (DmkOnline.getBanningData().updateWithWifi)
			{
				message = "\\9\n" + com.solsatra.android.GAND.balance.StringTable.getString(8338);
			}
			else
			{
				message = "\\9\n" + com.solsatra.android.GAND.balance.StringTable.getString(8337);
			}
		}
		
		DmkOnline.saveBanningData();

		showBanningDialogWithDefaults(
				title,
				message,
				com.solsatra.android.GAND.balance.StringTable.getString(8228),
				com.solsatra.android.GAND.balance.StringTable.getString(8227),
				onUpdate,
				true,
				false);	
	}

	public static void setOverlayActive(boolean active)
	{
		overlayActive = active;
	}

	/**
	 * Method for checking the Eve response
	 * @param response
	 */
	public static void checkEveResponse(HttpResponse response)
	{
		// A 403 is parsed from the error body with a default of 3, and any other response from the
		// normal body with a default of 0. The result goes into LinkChecker, may be replaced by a
		// link check, and then sets the three stored flags.
		Log2.log(BANMNG, "Checking Eve response");
		boolean wasBanned = DmkOnline.getBanningData().versionBanned;
		boolean isRequired = response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN ;
		
		int status = 0;
		
		// LinkChecker status and forceUpdate start from 0 and false for every check.
		com.solsatra.android2d.link.LinkChecker.setStatus(0);
		forceUpdate = false;
		if(isRequired)
		{
			Log2.log(BANMNG, "checkEveResponse - Update is required, parsing Eve response to check if requires WIFI or not");
			status = getEveErrorUpdateStatus(response);
			Log2.log(BANMNG, "checkEveResponse - Status after parsing Eve error response:" + status);
		}
		else
		{
			status = getEveUpdateStatus(response);
			Log2.log(BANMNG, "checkEveResponse - Status after parsing Eve response:" + status);
		}
		com.solsatra.android2d.link.LinkChecker.setStatus(status);
		
		// The link check runs on the first response of the run and on any blocking status. For
		// example, a first non-blocking response that arrives while in StateLoadingSystems skips
		// it, because bMustCheckLink is false.
		if(firstCheck || isBlockingStatus(status))
		{
			com.solsatra.android2d.link.LinkChecker.setStatus(status);
			boolean bMustCheckLink = isBlockingStatus(status) || DialogManager.getInstance().currentState != com.solsatra.android.GAND.state.StateLoadingSystems.getInstance();
			Log2.log(BANMNG, "bMustCheckLink: " + bMustCheckLink);
			if(bMustCheckLink && OnlineUtils.isNetworkConnected())
			{
				String appStoreURL = GLLib.config.getProperty("URL-UPDATE");

				/**
				 * try to open connection with NVS in order to query
				 * for link availability.
				 */
				com.solsatra.android2d.link.LinkChecker.reset();
				com.solsatra.android2d.link.LinkChecker.check(appStoreURL);

				//Check until NVS has finished or time limit is reached
				long fTimer = System.currentTimeMillis();
				Log2.log(BANMNG, "Start NVS link check (timeout: "+(linkCheckTimeout/1000.0f)+"s");
				// Blocks the calling thread, sleeping 100 ms at a time, until LinkChecker finishes
				// or linkCheckTimeout passes; an interrupted sleep is ignored.
				do
				{
					try
					{
						Thread.sleep(100);
					}catch(Exception ex){}
				}while(!com.solsatra.android2d.link.LinkChecker.isFinished() && (System.currentTimeMillis() <= fTimer+linkCheckTimeout));

				Log2.log(BANMNG, "NVS link check done. Time elapsed: "+((System.currentTimeMillis()-fTimer)/1000.0f)+"s");
			}
		}
		
		/**
		 * Take the status from the link check when the update isn't required
		 */
		if(OnlineUtils.isNetworkConnected() && !isRequired)
		{
			// For a non-403 response with a network connection, the LinkChecker status is used.
			// When no link check ran, this reads back the value given to setStatus above.
			status = com.solsatra.android2d.link.LinkChecker.getStatus();
		}
		Log2.log(BANMNG, "checkEveResponse - UpdateStatus after checking link availability: " + status);
		
		boolean isBannedAfterEvent = isBlockingStatus(status);
		DmkOnline.getBanningData().versionBanned = isBannedAfterEvent;
		
		// Worked mapping: 1 sets optional only, 4 sets optional and wifi, 5 sets banned and wifi,
		// 2 or 3 set banned only, and 0 clears all three.
		boolean updateOptional = status == 1 || status == 4;
		DmkOnline.getBanningData().updateOptional = updateOptional;
		
		boolean updateOptionalWithWifi = status == 4 || status == 5;
		DmkOnline.getBanningData().updateWithWifi = updateOptionalWithWifi;
		
		DmkOnline.saveBanningData();
		boolean isBanned = DmkOnline.getBanningData().versionBanned;
		// An event is logged only when the banned state flips.
		if(isBanned != wasBanned)
		{
			new StringBuilder("Tracking! Hi Sam! Somebody should implement me ;) Current state banned? ").append(isBanned);
			Log2.logEvent();
		}
		
		if(isBanned)
		{
			forceUpdate = true;
			// If dialogs cannot be shown yet, the flag is only saved, and checkBanningStatus shows
			// the dialog later.
			if(DialogManager.isReady())
				showBannedVersionDialog(false);
			else
			{
				DmkOnline.getBanningData().versionBanned = true;
				DmkOnline.saveBanningData();
			}
		}
		else
		{
			if(wasBanned)
			{
				DmkOnline.getBanningData().versionBanned = false;
				DmkOnline.saveBanningData();
			}
		}
		
		// From here on, non-blocking responses skip the link check.
		firstCheck = false;
	}

	private static int getEveUpdateStatus(HttpResponse response)
	{
		Log2.log(BANMNG, "getEveUpdateStatus - Parsing Eve error result to determine update status");
		// Maps the body's status field to 1, 4, 2 or 5. A null body, unparseable JSON or an
		// unknown value gives 0, which clears every update flag.
		int status = 0;
		String stringToParse = response.getBody();
		if(stringToParse != null)
		{
			Log2.log(BANMNG, "getEveUpdateStatus - Parsing: " + stringToParse);
			try 
			{
				JSONObject responseJSON = new JSONObject(stringToParse);	
				//Parse the status
				String updateStatus = responseJSON.optString("status");
				if("optional".equals(updateStatus))
				{
					status = 1;
				}
				else if("optional_with_wifi".equals(updateStatus))
				{
					status = 4;
				}
				else if("required".equals(updateStatus) || "upgrade_required".equals(updateStatus))
				{
					status = 2;
				}
				else if("upgrade_required_with_wifi".equals(updateStatus))
				{
					status= 5;
				}	
			} 
			catch (Exception e)
			{
			}
		}
		return status;
	}

	private static int getEveErrorUpdateStatus(HttpResponse response)
	{
		Log2.log(BANMNG, "getEveErrorUpdateStatus - Parsing Eve error result to determine update status");
		// Starts at 3, so an empty, unparseable or unknown error body still counts as a required
		// update; only upgrade_required_with_wifi in the code field changes it, to 5.
		int status = 3;
		String stringToParse = response.getErrorBody(); 
		
		if(stringToParse != null && !stringToParse.equals(""))
		{
			Log2.log(BANMNG, "getEveErrorUpdateStatus - Parsing: " + stringToParse);
			try 
			{
				JSONObject responseJSON = new JSONObject(stringToParse);	
				//Parse the status
				String updateStatus = responseJSON.optString("code");

				if("required".equals(updateStatus) || "upgrade_required".equals(updateStatus))
				{
					status = 3;
				}
				else if("upgrade_required_with_wifi".equals(updateStatus))
				{
					status= 5;
				}
			}
			catch (Exception e)
			{

			}
		}
		return status;
	}
	
	private static void loadBanMessage(JSONObject errorJSON, ResultCallback callback)
	{
		// Walks from errorJSON to game to message and passes asset_name and text_id to
		// loadAssetText; if any level is missing it reports null to the callback at once.
		Log2.log(BANMNG, "Getting text...");
		
		//Return if no status parameter
		if(errorJSON == null)
		{
			callback.onData(null);
			return;
		}
		
		JSONObject game = errorJSON.optJSONObject("game");
		if(game == null)
		{
			Log2.log(BANMNG, "Element not found: " + "game");
			callback.onData(null);
			return;
		}
		
		JSONObject message = game.optJSONObject("message");
		if(message == null)
		{
			Log2.log(BANMNG, "Element not found: " + "message");
			callback.onData(null);
			return;
		}
		
		String asset = message.optString("asset_name");
		String localizedKey = message.optString("text_id");
		
		if(asset == null || localizedKey == null)
		{
			Log2.log(BANMNG, "Element not asset_from or text_id");
			callback.onData(null);
			return;
		}
		
		loadAssetText(localizedKey, asset, callback);
	}

	/**
	 * 
	 * @param eveResponse
	 */
	public static void checkJanusResponse(HttpResponse eveResponse)
	{
		// Ignores responses below 200, 5xx responses and 205, so those leave the stored permission
		// flag unchanged. A 403 means full permissions were removed, and any other accepted code
		// clears a previously set flag.
		Log2.log(BANMNG, "Checking Janus response: " + eveResponse.getStatusCode());
		boolean isValidResponse = eveResponse.getStatusCode() < 500 && eveResponse.getStatusCode() >= 200 && eveResponse.getStatusCode() != HttpURLConnection.HTTP_RESET;
		if(!isValidResponse)
			return;
		
		boolean isRequired = eveResponse.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN;
		boolean wasRequired  = isFullPermissionRemoved();
		
		// track event if the permissions have been restored
		if (isRequired != wasRequired)
		{
			// When permissions come back, ads are unblocked if the ad manager exists and is
			// initialized.
			if (!isRequired)
			{
				Log2.log("Banning", "Hi Sam! PERM REMOVAL Somebody should implement me ;) Current state banned? " + isRequired);
				if((com.solsatra.android.GAND.ads.AdManager.getInstance() != null) && com.solsatra.android.GAND.ads.AdManager.isInitialized())
					com.solsatra.android.GAND.ads.AdManager.setBlocked(false);
				else
					Log2.log("Banning", "Could not track PERM REMOVAL " + isRequired);
			}
		}
		
		if(isRequired)
		{
			// Shown at once when dialogs are ready; otherwise only saved for checkBanningStatus.
			if(DialogManager.isReady())
				showFullPermissionsRemoved();
			else
			{
				Log2.log(BANMNG, "Full permissions removed");
				DmkOnline.getBanningData().fullPermissionRemoved = true;
				DmkOnline.saveBanningData();
			}
		}
		else
		{
			if(wasRequired)
			{
				DmkOnline.getBanningData().fullPermissionRemoved = false;
				DmkOnline.saveBanningData();
			}
		}
	}

	public static void checkStandardProfile(JSONObject profile)
	{
		Log2.log(BANMNG, "Checking standard profile: " + profile);
		JSONObject errorJSON = profile.optJSONObject("banned_from");
		// Only the presence of these keys is tested, so {"_banned_from_game":false} counts as
		// banned, while {"banned_from":{}} alone does not.
		boolean bannedFlagSet = profile.has("banned_from_game") || profile.has("_banned_from_game");

		boolean isUserBanned = (errorJSON != null && errorJSON.length() > 0) || bannedFlagSet;
		boolean wasUserBanned = DmkOnline.getBanningData().userBanned;
		
		//Track event if the ban has been lifted
		
		if(isUserBanned != wasUserBanned)
		{
			// When a ban is lifted, ads are unblocked if the ad manager is available.
			if (!isUserBanned)
			{
				Log2.log("Banning", "Hi Sam! Somebody should implement me ;) Current state banned? " + isUserBanned);
				if((com.solsatra.android.GAND.ads.AdManager.getInstance() != null) && com.solsatra.android.GAND.ads.AdManager.isInitialized())
					com.solsatra.android.GAND.ads.AdManager.setBlocked(false);
				else
					Log2.log("Banning", "Could not track " + isUserBanned);
			}
		}
		
		//Check response status
		if(isUserBanned)
		{
			if(DialogManager.isReady())
				onUserBanned(errorJSON);
			else
			{
				Log2.log(BANMNG, "User has been banned");
				DmkOnline.getBanningData().userBanned = true;
				DmkOnline.saveBanningData();
			}
		}
		else
		{
			if(wasUserBanned)
			{
				DmkOnline.getBanningData().userBanned = false;
				DmkOnline.saveBanningData();
			}
		}
	}

	/**
	 * Resets the profile first if the ban data asks for it, then marks the ban and loads its
	 * message; BanningVersioningCallback receives the text or null.
	 */
	private static void onUserBanned(JSONObject errorJSON)
	{		
		Log2.log(BANMNG, "onUserBanned");

		resetProfileIfNeeded(errorJSON);
		DmkOnline.getBanningData().userBanned = true;

		loadBanMessage(errorJSON, new BanningVersioningCallback());
	}

	private static void resetProfileIfNeeded(JSONObject errorJSON) {
		if(errorJSON != null)
		{
			JSONObject game = errorJSON.optJSONObject("game");
			// The presence of reset_profile is enough; its value is not read.
			if(game != null && game.has("reset_profile"))
			{
				RmsManager.resetProfile();
			}
		}
	}

	// update status codes: 1 optional, 2 required, 3 required from an error response,
	// 4 optional with wifi, 5 required with wifi
	private static boolean isBlockingStatus(int status) {
		return status == 2 || status == 5 || status == 3;
	}

	private static final String BANMNG = "BanningAndVersioning";
	
	private static boolean isInBannableState (){
		// True only when no screen dialog is up and the current state is the game, systems
		// loading, title or Facebook login.
		ResourceLoader curr = DialogManager.getInstance().currentState;
		//Do not show Banning screen if it's managed by Dialog.
		return !ScreenManager.dialogShown &&
			   (curr == TycoonGameState.getInstance() ||
		        curr == com.solsatra.android.GAND.state.StateLoadingSystems.getInstance() ||
		        curr == StateTitle.getInstance() ||
		        curr == StateFacebookLogin.getInstance());
	}
	
	public static boolean isBannedOrUpdateRequired()
	{
		// Only hard blocks count here; optional and wifi updates do not.
		return Banning.isFullPermissionRemoved() || DmkOnline.getBanningData().userBanned || DmkOnline.getBanningData().versionBanned;
	}
	
	public static boolean isVersionBanned() {
		return DmkOnline.getBanningData().versionBanned;
	}
	
	public static boolean isUpdateRequiredWithWifi() {
		return DmkOnline.getBanningData().updateWithWifi;
	}
	
	public static boolean isLinkStatusOk()
	{
		// Queries the request started in showBanningDialog; until a blocking dialog has been
		// shown, dialogId is still 0.
		return com.solsatra.android.GAND.engine.TimeUtil.getRequestStatus(dialogId) == 1;
	}

	public static boolean isDialogShown() {
		return dialogShown;
	}
	
	public static boolean isOverlayActive() {
		return overlayActive;
	}

	/** Set while an update attempt was given up, so the ban dialog offers a retry. */
	public static void setAborting(boolean aborting)
	{
		retryPending = aborting;
	}

	public static void setDialogShowing(boolean showing)
	{
		dialogShown = showing;
	}

	/** Text shown when no ban message could be downloaded. */
	protected static String getBanningMessage()
	{
		return com.solsatra.android.GAND.balance.StringTable.getString(8274);
	}

	protected static String getBanningTitle()
	{
		return com.solsatra.android.GAND.balance.StringTable.getString(8273);
	}

	// Labels of the optional update dialog, in the order showBanningDialog takes them.
	static String getDefaultPositiveLabel()
	{
		return com.solsatra.android.GAND.balance.StringTable.getString(8228);
	}

	static String getDefaultMessage()
	{
		return com.solsatra.android.GAND.balance.StringTable.getString(8227);
	}

	static String getDefaultNegativeLabel()
	{
		return com.solsatra.android.GAND.balance.StringTable.getString(8229);
	}

	/** At the Facebook login screen: shows a pending ban or update dialog. */
	public static void showLoginPopup()
	{
		// Reuses checkBanningStatus with no update callback, so an optional-update dialog opened
		// from here gets a null onDismiss.
		checkBanningStatus(null);
	}
}
