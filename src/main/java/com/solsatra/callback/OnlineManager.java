/*
 * Static hub that drives the online services through repeated update3 calls and routes
 * asynchronous replies to the callbacks waiting for them. update3 first tracks connectivity and
 * tells registered FlagCallback listeners about each change. Then, while online, it polls the
 * federation worker for standard profile and cloud save results, sweeps expired requests, advances
 * the Facebook login and data stages with their timers, syncs the IAP busy flag, and updates ads
 * and CRM. Federation HTTP replies, social network results and popup events arrive through
 * onFederationResponse, onSocialResponse and onPopUpCallback, which match them to the worker's
 * pending requests or operations. The static initializer registers ConnectionListener and installs
 * the RmsStore listener that feeds onFederationResponse.
 */
package com.solsatra.callback;

import com.solsatra.android2d.preferences.AppPreferences;
import com.solsatra.android2d.socialnetwork.SocialBridge;
import com.solsatra.android2d.tracking.ResponseTracker;
import com.solsatra.ads.AdsWorker;
import com.solsatra.facebook.FacebookWorker;
import com.solsatra.federation.DeviceInfoLogCallback;
import com.solsatra.federation.FederationWorker;
import com.solsatra.federation.RequestInfo;
import com.solsatra.federation.UnlinkAnonymousCallback;
import com.solsatra.iap.IapStateMachine;
import com.solsatra.net.OnlineUtils;
import com.solsatra.callback.net.json.JsonValidator;
import com.solsatra.glads.GLAds;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.impression.ConfigKeys;
import com.solsatra.gllib.impression.CachedConfigLoader;
import com.solsatra.gllib.impression.GameHub;
import com.solsatra.gllib.federation.CloudSave;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.gllib.stream.HttpResponse;
import com.solsatra.gllib.stream.RequestTypes;
import com.solsatra.gllib.stream.ResponseCallback;
import com.solsatra.gllib.stream.RmsStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared by every caller; the worker fields may be null, and each method
 * checks the worker it uses before touching it.
 */
public class OnlineManager
{
    /**
     * Master switch: isOnlineEnabled is true only when this is set and OnlineUtils reports a
     * network connection, and update3, onSocialResponse, onFederationResponse and the pause hooks
     * all gate on that result.
     */
    public static boolean enabled = true;
    /**
     * Notified in order with the new status whenever update3 sees connectivity flip;
     * ConnectionListener is the first entry, added by the static initializer.
     */
    private static java.util.Vector connectionListeners = new java.util.Vector();
    /**
     * Removals queued by addPendingRemoval wait here and are applied only when the next
     * connectivity change is about to be broadcast, so connectionListeners is never shrunk while
     * update3 is iterating it.
     */
    private static java.util.Vector listenersToRemove = new java.util.Vector();

    /**
     * Readable form of the enable check, filled in by the static initializer and quoted in
     * OnlineDisabledException's message.
     */
    public static String enableCondition;

    public static FacebookWorker facebookWorker;
    public static FederationWorker federationWorker;
    public static AdsWorker glAdsWorker;

    private static boolean started = false;
    /**
     * False until the first update3 call stores a baseline in lastConnectionStatus; from then on,
     * each call compares against that stored value.
     */
    private static boolean statusKnown = false;
    /**
     * Last status broadcast to listeners, or the baseline if no change has been seen yet.
     */
    private static boolean lastConnectionStatus = false;

    public static void onAppStart()
    {
    }

    /**
     * Vector keeps duplicates, so registering the same listener twice makes it receive each change
     * twice, and one pending removal drops only the first copy.
     */
    public static void addConnectionListener(FlagCallback statusListener)
    {
        connectionListeners.addElement(statusListener);
    }

    // connection status
    public static void update3()
    {
        // started is always true here: the static initializer sets it before any static method can
        // run, and nothing in this class clears it.
        if (started)
        {
            if (!statusKnown)
            {
                // The first call only records the current state without notifying anyone, so a
                // game that starts offline does not trigger ConnectionListener's cancellation.
                lastConnectionStatus = isOnlineEnabled();
                statusKnown = true;
            }
            else
            {
                // update connection status listeners
                boolean connNow = isOnlineEnabled();
                // Listeners fire only on a transition; e.g. successive results true, true, false,
                // false, true produce two broadcasts, false on the third call and true on the
                // fifth.
                if (lastConnectionStatus != connNow)
                {
                    lastConnectionStatus = connNow;
                    // Pending removals are applied first, walking from the end, so a listener
                    // queued for removal does not hear this change.
                    for (int i = listenersToRemove.size() - 1; i >= 0; i--)
                    {
                        FlagCallback listener = (FlagCallback) listenersToRemove.elementAt(i);
                        connectionListeners.removeElement(listener);
                        listenersToRemove.removeElement(listener);
                    }
                    // size() is re-read on every pass, so a listener that an onFlag callback adds
                    // during this loop is also told about the current change.
                    for (int i = 0; i < connectionListeners.size(); i++)
                    {
                        ((FlagCallback)connectionListeners.elementAt(i)).onFlag(lastConnectionStatus);
                    }
                }
            }
        }
        // Re-evaluated rather than reusing lastConnectionStatus, so the worker updates below
        // follow the live state even on the baseline call.
        boolean isOnlineEnabled = isOnlineEnabled();

        // Call update() on all the workers
        try
        {
            // While offline or disabled, none of the worker updates run, which also pauses the
            // expiry sweep of pending federation requests.
            if (isOnlineEnabled)
            {
                if (federationWorker != null)
                {
                    // A flagged Hestia request is handled first, so its outcome is processed
                    // before this pass polls the standard profile.
                    if (FederationWorker.hestiaRequested && FeatureFlags.HESTIA_ENABLED)
                    {
                        federationWorker.handleHestiaResponse();
                    }

                    // Standard profile results are polled only when the feature flag is on and
                    // federation reports itself ready; pollResult returns -1 when nothing is
                    // pending.
                    if (FeatureFlags.STANDARD_PROFILE_ENABLED && FederationWorker.isFederationReady())
                    {
                        // Wait for *any* Federation response received
                        int stdResponse = ProfileManager.pollResult();

                        // There is a pending notification
                        if (stdResponse != -1)
                        {
                            // For results 1 and 4, the stored profile language is compared with
                            // the game locale, ignoring case: "en" against "EN" does nothing,
                            // while "en" against "fr" asks the server to update device info.
                            if (stdResponse == 1 || stdResponse == 4)
                            {
                                String deviceInfoLocale = OnlineUtils.getLocaleCode();
                                // Left null when the standard profile is empty; optString yields
                                // an empty string if the profile has no language key.
                                String gsnLocale        = OnlineUtils.isEmpty(federationWorker.getStandardProfile()) ? null : federationWorker.getStandardProfile().optString("language");

                                // If both are not empty and DIFFERENT as equals, ask for an update.
                                if ((!OnlineUtils.isEmpty(deviceInfoLocale) && !OnlineUtils.isEmpty(gsnLocale)) && !deviceInfoLocale.toLowerCase().equals(gsnLocale.toLowerCase()))
                                {
                                    GLLib.log("FederationWorker. onRefreshedStandardProfile: Game language " + deviceInfoLocale + " is different of Standard Profile " + gsnLocale +
                                                                ". Requesting update of Device Info to server");
                                    // Uses DeviceInfoLogCallback bound to the worker, whereas
                                    // onGameLanguageChanged sends the same request with
                                    // DeviceInfoCallback.
                                    federationWorker.requestLanguageData(null, OnlineUtils.getLocaleCode(), new DeviceInfoLogCallback(federationWorker));
                                }
                            }

                            // Try to find the corresponding request in the list
                            RequestInfo request = federationWorker.findRequestByTag(FederationWorker.standardProfileTag(stdResponse));
                            // An unmatched result is only logged: getResult is not read and no
                            // callback runs.
                            if (request == null)
                            {
                                GLLib.log("FederationWorker: StandardProfile Response of type " + stdResponse
                                        + " received but didn't find any request in queue corresponding to this response." +
                                        "  Could be requested  automatically by other part of Federation (like Hestia) or it's an error and the request has been lost. ");
                            }
                            else
                            {
                                int standardErrorID = ProfileManager.getResult();
                                // The request leaves the queue before its callback runs, so the
                                // callback sees a queue without it and the expiry sweep below
                                // cannot fire it again.
                                federationWorker.pendingRequests.removeElement(request);

                                // Error id 0 means success and delivers onData(null); any other id
                                // is passed unchanged to onStatus.
                                if (standardErrorID != 0)
                                {
                                    request.callback.onStatus(standardErrorID);
                                }
                                else
                                {
                                    request.callback.onData(null);
                                }
                            }

                        }
                    }

                    // Only check for new savegame messages when the FederationWorker is already initialized
                    if (FeatureFlags.CLOUD_SAVE_ENABLED && federationWorker.initialized)
                    {
                        // Wait for *any* Federation response received
                        int cloudSaveErrorType;
                        // A response of -1 means nothing is pending; otherwise a nonzero last
                        // error sends the pair to checkSaveGameError instead of the success
                        // branch.
                        int cloudSaveResponse = CloudSave.getResponse();
                        cloudSaveErrorType = CloudSave.getLastError();

                        // There is a pending notification
                        if (cloudSaveResponse != -1)
                        {
                            // Proble(s) occurred during process
                            if (cloudSaveErrorType != 0)
                            {
                                federationWorker.checkSaveGameError(cloudSaveResponse, cloudSaveErrorType);
                            }// if(errorType != 0)
                            // Everything was OK
                            else
                            {
                                GLLib.log("FederationWorker: Nice Savegame thing " + cloudSaveResponse);

                                // Without a pending callback, even a successful response is only
                                // logged and none of the restore steps run.
                                if (federationWorker.pendingCallback == null)
                                {
                                    // Return now as the callback was removed previously
                                    GLLib.log("FederationWorker: Returning now as the callback was removed previously");
                                }
                                else
                                {
                                    // Switch based on request type
                                    switch(cloudSaveResponse)
                                    {
                                    // Type 1 notifies the pending callback directly; types 2, 4
                                    // and 5 each start a restore step on the worker, type 6 is
                                    // accepted silently, and any other value is logged.
                                    case 1:
                                        GLLib.log("FederationWorker: Upload to cloud successful");
                                        federationWorker.notifyPendingCallback(null);
                                        break;
                                    case 2:
                                        GLLib.log("FederationWorker: List of SaveGames downloaded from GLCloud successfully");
                                        federationWorker.restoreLatestSaveGame();
                                        break;
                                    case 4:
                                        GLLib.log("FederationWorker: Received restore Savegame file from Customer Care");
                                        federationWorker.restoreCustomerCareSave();
                                        break;
                                    case 5:
                                        GLLib.log("FederationWorker: SaveGame downloaded from GLCloud successfully");
                                        federationWorker.restoreCloudSave();
                                        break;
                                    case 6:
                                        break;
                                    default:
                                        GLLib.log("FederationWorker: SaveGame Server response not recognized with id " + cloudSaveResponse);
                                        break;
                                    }
                                }

                            } // Everything was OK


                        } // if(cloudSaveResponse != -1)


                    }// Checking for new savegame files

                    // Polling and RmsStore.update run on every online pass before the expiry
                    // sweep, so a reply delivered now through onFederationResponse removes its
                    // request before it can be expired.
                    federationWorker.pollHttpRequests();
                    // Replies of the federation client reach onFederationResponse from here.
                    RmsStore.update();


                    /** Check for EXPIRED fed requests */
                    for (int i = 0; i < federationWorker.pendingRequests.size(); i++)
                    {
                        RequestInfo fedInfo = (RequestInfo)federationWorker.pendingRequests.elementAt(i);

                        long federationTimeout = federationWorker.timeout;
                        boolean isExpired01 = false;

                        if (fedInfo.requestType == RequestTypes.KAIROS_ALERT)
                        {
                            // Kairos request never expire
                            isExpired01 = false;
                        }
                        else
                        {
                            // The comparison is strictly greater: a request with time 10000 and
                            // timeout 5000 survives a check at 15000 and expires on the first
                            // check after it.
                            isExpired01 = System.currentTimeMillis() > fedInfo.time + federationTimeout ? true : false;

                            // Write to LOG if expired
                            if (isExpired01)
                            {
                                GLLib.log("FederationWorker: Request expired without receiving response: Tag:" + fedInfo.tag + " Federation Request Type (RequestId): " + fedInfo.requestType);
                            }

                        }

                        if (isExpired01)
                        {
                            GLLib.log("FederationWorker: Stopping Expired FedRequest => " + fedInfo);
                            // Removed before its callback gets error status 1, so the callback
                            // never finds its own request still pending.
                            federationWorker.pendingRequests.removeElementAt(i);
                            fedInfo.callback.onStatus(1);
                        }

                    }

                }// End if (federationWorker != null)
                // Only update Facebook if it is required
                if (facebookWorker != null)
                {
                    // Facebook Worker - notify ready callbacks if one of the operations has FINISHED.
                    if (facebookWorker.loggedIn)
                    {
                        /* ==== Check FacebookWorker status - dataLoading & friendsPermissions ==== */

                        // Facebook Data is ready.
                        if (!facebookWorker.dataLoading && facebookWorker.pendingCallbacks.containsKey(2))
                        {
                            // Basic data is checked only while callback 2 waits and dataLoading is
                            // false; it turns true once the bridge is busy and both user id and
                            // access token are non-empty, then the basic data is requested and
                            // callback 2 is dispatched.
                            facebookWorker.dataLoading = FeatureFlags.FACEBOOK_ENABLED && SocialBridge.isBusy()
                            && !OnlineUtils.isEmpty(FacebookWorker.getUserId())
                            && !OnlineUtils.isEmpty(FacebookWorker.getAccessToken());

                            // Facebook Data is ready
                            if (facebookWorker.dataLoading)
                            {
                                FacebookWorker.getCurrentUser().requestBasicData();

                                GLLib.log("Facebook Worker: Facebook Data is ready (Basic data loaded, including user ID and Password). ID=" + FacebookWorker.getUserId());
                                facebookWorker.dispatchCallback(2, "Facebook Data Ready. (Basic data)", true);

                            }
                        }
                        // Facebook Friends information is ready
                        else if (!facebookWorker.dataLoaded && facebookWorker.pendingCallbacks.containsKey(3))
                        {

                            // Reached only in passes where the callback 2 branch above was
                            // skipped, that is, while dataLoading is already true or no callback 2
                            // is pending.
                            facebookWorker.dataLoaded = FeatureFlags.FACEBOOK_ENABLED && SocialBridge.isAvailable();

                            // Facebook Data is ready
                            if (facebookWorker.dataLoaded)
                            {
                                // Completion of the full data load is what grants
                                // friendsPermission here.
                                facebookWorker.friendsPermission = true;

                                GLLib.log("Facebook Worker: Facebook Data is complete (All data is now loaded). FB connection is ready.");

                                facebookWorker.dispatchCallback(3, "Facebook Data Loading is completed", true);
                            }

                        }


                        // Only if user data is not ready
                        if (!facebookWorker.userDataReady)
                        {
                            // Check "The number of friends" is ready
                            facebookWorker.userDataReady = FeatureFlags.FACEBOOK_ENABLED && SocialBridge.isBusy();

                            // userDataReady is recomputed on every pass until it turns true;
                            // callback 4 then receives the bridge's last error code.
                            if (facebookWorker.userDataReady)
                            {
                                GLLib.log("Facebook Worker: Facebook Friends Amount is ready.");
                                facebookWorker.dispatchCallback(4, FeatureFlags.FACEBOOK_ENABLED ? SocialBridge.getLastErrorCode() : 0, true);
                            } // Amount of friends ready
                        } // User data not ready previously

                    } // if it is already logged in

                    // Not logged in
                    else
                    {
                        // While logged out, the login state is polled from SocialBridge on every
                        // pass; callback 1 is dispatched on the pass where it first reports
                        // connected.
                        boolean fbLoginStatusNow = SocialBridge.isConnected();

                        if (facebookWorker.loggedIn != fbLoginStatusNow)
                        {
                            GLLib.log("Facebook Worker: Change in login status. Connected to Facebook. SocialBridge.isConnected()=" + SocialBridge.isConnected());
                        }

                        facebookWorker.loggedIn = SocialBridge.isConnected();

                        // Facebook login success
                        if (facebookWorker.loggedIn)
                        {
                            // Notify callback that facebook login has succeed.
                            facebookWorker.dispatchCallback(1, "Logged in Facebook successfully", true);
                        }
                    }

                    /* ==== EXPIRATION TIMERS ====
                     *
                     * FacebookWorker has 2 timers (login & loadData)
                     */
                    if (facebookWorker.loginTime > 0)
                    {
                        // Handle LOGIN if it's expired
                        long deltaLoginTime = GLLib.getCurrentTime() - facebookWorker.loginTime;

                        // A loginTime of 0 or less means no timer is running; e.g. loginTime 1000
                        // with loginTimeout 30000 fails operation 1 with code 1 once
                        // getCurrentTime exceeds 31000.
                        if (deltaLoginTime > facebookWorker.loginTimeout)
                        {
                            facebookWorker.failOperation(1, 1);
                        }
                    }
                    if (facebookWorker.loadDataTime > 0)
                    {
                        long deltaLoadDataTime = GLLib.getCurrentTime() - facebookWorker.loadDataTime;

                        if (deltaLoadDataTime > facebookWorker.loadTimeout)
                        {
                            // Could be both (depending on the stage where pending)
                            if (facebookWorker.getCallback(2) != null)
                            {
                                facebookWorker.failOperation(2, 1);
                            }
                            else
                            {
                                facebookWorker.failOperation(3, 1);
                            }
                        }
                    }

                }//end handling facebook

                if (IapStateMachine.isIapSupported() && IapStateMachine.isInitiated())
                {
                    IapStateMachine iapStateMachine = IapStateMachine.getInstance();

                    // Outside states 9 and 1, busy tracks whether server time is available: it
                    // flips true on the first pass getServerTime is positive and false on the
                    // first pass it is not, and shutdown is called only on such a flip.
                    if (!(iapStateMachine.state == 9 || iapStateMachine.state == 1))
                    {
                        // Toggle the busy flag when the server time becomes available or is lost
                        if (!iapStateMachine.busy)
                        {
                            if (IapStateMachine.getServerTime() > 0)
                            {
                                iapStateMachine.busy = true;
                                IapStateMachine.shutdown();
                            }

                        }
                        else
                        {
                            if (IapStateMachine.getServerTime() <= 0)
                            {
                                iapStateMachine.busy = false;
                                IapStateMachine.shutdown();
                            }

                        }

                    } // not in idle

                }   // IapStateMachine ready

                if (isGlAdsReady())
                {
                    // Ads advance only after their worker reports initialized.
                    glAdsWorker.update();
                }//glads ready

                if (isCrmReady())
                {
                    // The CRM flush receives a fixed 1000 as elapsed time on every pass, not a
                    // measured interval.
                    int time_since_last_crm_frame = 1000;
                    GameHub.getInstance().flushPendingActions(time_since_last_crm_frame);
                }

            } // if(isOnlineEnabled)

        } // Update methods

        catch (Exception e)
        {
            // Any exception from the worker updates cancels all pending federation requests and
            // Facebook operations; the connectivity tracking above sits outside this try.
            GLLib.log("ONLINE.updateOnline(): Unexpected ERROR when calling update() in workers. Calling callback.error() method on all pending requests");
            e.printStackTrace();
            // Notify the problem to all current pending operations
            if (federationWorker != null)
            {
                federationWorker.cancelAllRequests();
            }
            if (facebookWorker != null)
            {
                facebookWorker.cancelAllOperations();
            }

            // Rethrown after the cleanup, so the caller still sees the original failure.
            throw e;
        }
    }

    public static boolean isGlAdsFinished()
    {
        return false;
    }

    public static boolean isFacebookReady()
    {
        return facebookWorker != null && facebookWorker.canUseFriends();
    }

    public static boolean isFederationReady()
    {
        return federationWorker != null && FederationWorker.isFederationReady() ;
    }

    /** The federation credential the player is connected with. */
    public static String getCredentials()
    {
        // Null when no federation worker exists.
        return federationWorker != null ? federationWorker.getCredentialId() : null;
    }

    public static boolean isCrmReady()
    {
        // True as soon as either the cached config or GameHub is ready, so GameHub itself may
        // still be uninitialized; onPause and onResume therefore check GameHub.isInitialized
        // again.
        return CachedConfigLoader.getInstance().configReady || GameHub.isInitialized();
    }

    public static boolean isGlAdsReady()
    {
        return (glAdsWorker != null) && glAdsWorker.initialized ;
    }

    public static boolean isOnlineEnabled()
    {
        // Reads the network state on every call, so two calls within the same update can disagree.
        return enabled && OnlineUtils.isNetworkConnected();
    }

    public static void markStarted()
    {
        started = true;
    }

    public static void onSocialResponse(final int socialNetworkId, final int socialState, final String description)
    {
        // Don't forward SocialResponse clicked if it's disabled
        if (isOnlineEnabled() && facebookWorker != null)
        {
            GLLib.log("Online: Social Response Received: " + description + ", error: " + socialState + ", responseType: " + socialNetworkId);
            switch (socialNetworkId)
            {
            case 0:
            case 1:
            case 2:
            case 3:

                if (facebookWorker == null)
                {
                    GLLib.log("Online: WARNING: Social Response Received but FacebookWorker is null");
                    break;
                }
                final FacebookWorker currentFacebookWorker;
                // Captured once, so every branch below works on the same worker instance.
                currentFacebookWorker = facebookWorker;

                switch (socialNetworkId)
                {
                //////////////////
                //// LOGIN ACTION - NATIVE
                ////////////////////////////////////////////////////////////////////////////////
                case 0 :
                    currentFacebookWorker.onLoginResponse(socialState, description);
                    break;

                ////////////////////////////////////////////////////////////////////////////////
                /////////////// WALL POST - NATIVE
                ////////////////////////////////////////////////////////////////////////////////
                case 1 :

                    GLLib.log("FacebookWorker: Received posting response with state " + socialState + " and desc=" + description);

                    // State 0 completes operation 6 with the description; states 1, 2 and any
                    // other value fail it with 2009, 2010 and 2011 respectively.
                    switch (socialState)
                    {
                    case 0:
                        GLLib.log("FacebookWorker: Facebook Post published OK");
                        currentFacebookWorker.dispatchCallback(6, description, true);
                        break;

                    case 1:
                        GLLib.log("FacebookWorker: Facebook Post. User clicked close");
                        currentFacebookWorker.failOperation(6, 2009);
                        break;

                    case 2:
                        GLLib.log("FacebookWorker: Facebook Post. Error when posting");
                        currentFacebookWorker.failOperation(6, 2010);
                        break;

                    default:
                        GLLib.log("FacebookWorker: Facebook Post. Response type not recognized");
                        currentFacebookWorker.failOperation(6, 2011);
                        break;
                    }

                    break;

                ////////////////////////////////////////////////////////////////////////////////
                ////////// REQUEST - FRIEND INVITE
                ////////////////////////////////////////////////////////////////////////////////
                case 2 :
                    GLLib.log("FacebookWorker: Received invite friend response with state " + socialState + " and desc=" + description);

                    // Same mapping as posting, applied to operation 7: state 0 succeeds, while
                    // states 1, 2 and any other value fail with 2009, 2010 and 2011.
                    switch (socialState)
                    {
                    case 0:
                        GLLib.log("FacebookWorker: Facebook friend invited");
                        currentFacebookWorker.dispatchCallback(7, description, true);
                        break;

                    case 1:
                        GLLib.log("FacebookWorker: Facebook Friend invite. User clicked close");
                        currentFacebookWorker.failOperation(7, 2009);
                        break;

                    case 2:
                        GLLib.log("FacebookWorker: Facebook Friend invite. Error when posting");
                        currentFacebookWorker.failOperation(7, 2010);
                        break;

                    default:
                        GLLib.log("FacebookWorker: Facebook Friend invite. Response type not recognized");
                        currentFacebookWorker.failOperation(7, 2011);
                        break;
                    }
                    break;

                ////////////////////////////////////////////////////////////////////////////////
                /////////////// REQUEST PERMISSIONS
                ////////////////////////////////////////////////////////////////////////////////
                case 3:

                    // A nonzero permissions state is passed to the login handler as code 2013; a
                    // state of 0 is only logged as accepted.
                    if (socialState != 0)
                    {
                        // 2013 replaces the social state, so onLoginResponse receives the same
                        // code whichever nonzero state arrived.
                        currentFacebookWorker.onLoginResponse(2013, description);

                    }
                    else
                    {
                        GLLib.log("FacebookWorker: newFacebookResponseReceived: User ACCEPTED Friend permissions");
                    }

                    break;

                }// switch(socialNetworkId)


                break;
                // End case FACEBOOK
            } // case SOCIALNETWORKID
        }
        else
        {
            GLLib.log("Online: WARNING: Social Response Received BUT ONLINE IS DISABLED or facebookWorker is NULL");
        }
    }// End newSocialResponseReceived

    /**
     * Can be called from inside onFlag: the listener still hears the current broadcast and is
     * removed just before the next one.
     */
    public static void addPendingRemoval(FlagCallback statusListener)
    {
        listenersToRemove.addElement(statusListener);
    }

    public static void onPopUpCallback(final int cbType, final JSONObject params)
    {
        // When no federation worker exists, the event is dropped without any log line.
        if (federationWorker != null)
        {
            GLLib.log("FederationWorker: PopUpCallbackReceived => Received new PopUpCallback with callbacktype " + cbType
                    + " and params " + params);
            if (federationWorker.popUpListener != null)
            {
                if (params != null)
                {
                    // Dispatch needs both a listener and params; types 1 and 2 pass isAnimated
                    // (false when absent), type 3 passes strippedAction (empty when absent), and
                    // other types are ignored without logging.
                    switch (cbType)
                    {
                    case 1:
                        federationWorker.popUpListener.onDataLoaded(params.optBoolean("isAnimated"));
                        break;
                    case 2:
                        federationWorker.popUpListener.onLoginChanged(params.optBoolean("isAnimated"));
                        break;
                    case 3:
                        federationWorker.popUpListener.onUserIdReceived(params.optString("strippedAction"));
                        break;
                    default:
                        break;
                    }
                }
                else
                {
                    GLLib.log("FederationWorker: PopUpCallbackReceived => ERROR: Trying to call PopUp Listener but the params are null.");
                }
            }
            else
            {
                GLLib.log("FederationWorker: PopUpCallbackReceived => ERROR: Trying to call PopUp Listener but it's NULL. ");
            }
        }
    }

    public static void onFederationResponse(HttpResponse rInfo)
    {
        // Don't forward FederationCallback if it's disabled
        if (isOnlineEnabled() && federationWorker != null)
        {
            // The reply's resultCode serves as the request type, both for the fallback match and
            // for the type-specific hooks below.
            int requestType = rInfo.resultCode;
            String response = rInfo.getBody();
            Object result = response;
            String tag = rInfo.tag;
            int httpCode = rInfo.statusCode;
            String httpMessage = rInfo.statusMessage;
            Exception exception = rInfo.exception;

            // Find the pending request by its tag, otherwise by its request type
            RequestInfo request = federationWorker.findRequestByTag(tag);
            if (request == null)
            {
                // Without a tag match, the first queued request of the same type takes the reply;
                // e.g. with two pending type 7 requests and no tag match, the earlier one in the
                // queue is answered.
                for (int i = 0; i < federationWorker.pendingRequests.size(); i++)
                {
                    RequestInfo candidate = (RequestInfo) federationWorker.pendingRequests.elementAt(i);
                    if (candidate.requestType == requestType)
                    {
                        request = candidate;
                        break;
                    }
                }
            }

            // These hooks run for every reply, matched or not, before any callback is invoked.
            if (requestType == RequestTypes.FEDERATION_INIT)
            {
                FederationWorker.onInitializeResponse();
            }

            if (requestType == RequestTypes.KAIROS_ALERT || requestType == -3)
            {
                GLLib.log("FederationWorker: Received message from Kairos Alert service " + requestType + ". Response code: " + response);
            }

            if (OnlineUtils.isAndroid())
            {
                if (isGlAdsReady())
                {
                    GLAds.checkFederResponceToSendInstalledETSApps(requestType, tag, httpMessage);
                }
                // Android only: ads and response tracking also see unmatched replies, since they
                // run before the match is checked.
                if (federationWorker.trackResponses)
                {
                    ResponseTracker.onFederationResponse(requestType, response, tag, httpCode, httpMessage, exception);
                }
            }

            if (request == null)
            {
                // No request matched: the reply goes to the worker's generic handler and no
                // pending callback is invoked.
                FederationWorker.handleUnmatchedResponse(requestType, response, tag, httpCode, httpMessage);
            }
            else
            {
                // Dequeued first, so the expiry sweep in update3 cannot later report this request
                // as timed out.
                federationWorker.pendingRequests.removeElement(request);
                ResultCallback callback = request.callback;

                // -777 marks a successful response, any other code is reported as an error
                boolean parseResponse = false;
                try
                {
                    // A transport exception maps to a local code: 1002 for the networkError cases,
                    // 1003 for socket timeouts, 1004 for a null authentication challenge and 1005
                    // for room errors; any other exception is rethrown into the catch below and
                    // becomes 1008.
                    if (exception != null)
                    {
                        exception.printStackTrace();
                        String exceptionClass = exception.getClass().getName();
                        String exceptionMessage = exception.getMessage();

                        // IOException counts only when the message is non-null, because that class
                        // test sits inside the message guard.
                        boolean networkError = "java.net.UnknownHostException".equals(exceptionClass)
                                || "java.net.ConnectException".equals(exceptionClass)
                                || "java.lang.SecurityException".equals(exceptionClass)
                                || "java.net.SocketException".equals(exceptionClass)
                                || (exceptionMessage != null
                                    && ("Network not available".equals(exceptionMessage)
                                        || "java.io.IOException".equals(exceptionClass)
                                        || exceptionMessage.startsWith("Unknown error")
                                        || exceptionMessage.startsWith("Could not initialize network")));

                        if (networkError)
                        {
                            httpCode = 1002;
                        }
                        else if ("java.net.SocketTimeoutException".equals(exceptionClass))
                        {
                            httpCode = 1003;
                        }
                        else if ("Received authentication challenge is null".equals(exceptionMessage))
                        {
                            httpCode = 1004;
                        }
                        else if (exceptionMessage.indexOf("room with id") != -1
                                || (requestType == RequestTypes.JOIN_ROOM && exceptionMessage.endsWith("is full")))
                        {
                            // Matches a message containing "room with id", or, for JOIN_ROOM, one
                            // ending in "is full"; a null message throws NullPointerException in
                            // this test and ends up as 1008.
                            httpCode = 1005;
                        }
                        else
                        {
                            throw exception;
                        }
                        // A classified exception always reports its code through onStatus, with no
                        // data.
                        result = null;
                    }
                    else if (httpCode != 200 && httpCode != 202)
                    {
                        // Any status other than 200 or 202 reaches onStatus unchanged; e.g. a 404
                        // becomes onStatus(404).
                        GLLib.log("FederationWorker: HTTP Error Response: " + httpCode + " => " + httpMessage);
                        if (httpCode == 404 && (requestType == RequestTypes.MESSAGES || requestType == RequestTypes.SEND_PUSH_NOTIFICATION))
                        {
                            GLLib.log("FederationWorker: Error 404 when trying to send a message to user. If you are sending a Push Notification, have you previously registered other's endpoint calling initRemotePushNotificationForCurrentDevice() on the other device ?");
                        }
                        result = null;
                    }
                    else if (result == null || response.length() <= 0)
                    {
                        // An empty 200 or 202 body is still a success, delivered as onData(null);
                        // a null body short-circuits before length() is called.
                        result = null;
                        httpCode = -777;
                    }
                    else
                    {
                        GLLib.log("FederationWorker: Result string received: " + response);
                        // After a successful endpoint registration, the current credential is
                        // saved to app preferences when OnlineUtils allows storing accounts.
                        if (requestType == RequestTypes.REGISTER_ENDPOINT && OnlineUtils.shouldStoreAccounts())
                        {
                            GLLib.log("FederationWorker: Device Registration Successful. Adding the current user account to the app preferences: "
                                    + federationWorker.getCredentialId());
                            AppPreferences.addUserAccount(federationWorker.getCredentialId());
                        }
                        httpCode = -777;
                        parseResponse = true;
                    }
                }
                catch (Exception e)
                {
                    // Failures inside the classification, including rethrown unclassified
                    // exceptions, become code 1008 with null data.
                    GLLib.log("FederationWorker: Internal Error when processing request of type " + requestType);
                    e.printStackTrace();
                    httpCode = 1008;
                    result = null;
                }

                // Convert the response string into JSON when possible, otherwise keep the raw string
                if (parseResponse)
                {
                    // Only bodies accepted by JsonValidator are parsed: a trimmed leading { gives
                    // a JSONObject, a [ gives a JSONArray, and anything else gives null; a parse
                    // exception or a rejected body leaves the raw string.
                    try
                    {
                        if (JsonValidator.isJson(response))
                        {
                            if (response.trim().startsWith("{"))
                            {
                                result = new JSONObject(response);
                            }
                            else if (response.trim().startsWith("["))
                            {
                                result = new JSONArray(response);
                            }
                            else
                            {
                                result = null;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Parsing failed: the raw string is returned
                    }
                }

                // Exactly one callback method runs per matched reply; e.g. a socket timeout gives
                // onStatus(1003), and a body {"a":1} gives onData with a JSONObject.
                if (httpCode != -777)
                {
                    callback.onStatus(httpCode);
                }
                else
                {
                    callback.onData(result);
                }

                // Once an UnlinkAnonymousCallback reply arrives with retryCount 0, the stored
                // unlink listener is cleared before it is told all unlinks finished, so it is
                // notified once per assignment.
                if (callback instanceof UnlinkAnonymousCallback && federationWorker.retryCount == 0)
                {
                    // Notify that every unlink request has finished
                    ResultCallback unlinkListener = federationWorker.unlinkListener;
                    federationWorker.unlinkListener = null;
                    unlinkListener.onData("All Unlink requests finished");
                }
            }
        }
        else
        {
            GLLib.log("Online: WARNING: FederationResponse Received BUT ONLINE IS DISABLED or federationWorker is NULL");
        }
    }

    public static void onGameLanguageChanged(int newLanguage)
    {
        // Sets SiteID
        OnlineUtils.setSiteId(newLanguage);
        // The locale code is read after setSiteId, both for this log line and for the server and
        // ads updates below.
        GLLib.log("Online: onGameLanguageChanged: In Game Language has been modified to " + OnlineUtils.getLocaleCode());

        /** Update server data if Online is enabled */
        if (federationWorker != null && isOnlineEnabled())
        {
            // Sent only when online; DeviceInfoCallback just logs the outcome, so a failed update
            // is not retried here.
            federationWorker.requestLanguageData(null, OnlineUtils.getLocaleCode(), new DeviceInfoCallback());
        }

        if (glAdsWorker != null)
        {
            String language = OnlineUtils.getLocaleCode();
            // Ads language is set only on Android; elsewhere only a warning is logged.
            if (glAdsWorker.isAndroid())
            {
                GLLib.log("GLADS **************************************** GLAdsWorker => Setting Game Language to " + language);
                GLAds.setGameLanguage(AdsWorker.getAdsLanguage(language));
            }
            else
            {
                GLLib.log(" ################ WARNING ############### : GLAdsWorker => You are calling GLAdsWorker.setGameLanguage() but you are not in Android. It'll have no effect");
            }
        }
    }

    public static void onPause()
    {
        // isCrmReady can be true through the config loader alone, so GameHub's own initialization
        // is checked again before forwarding.
        if (isOnlineEnabled() && isCrmReady())
        {
            GameHub gameHub = GameHub.getInstance();
            if (GameHub.isInitialized())
            {
                gameHub.onPause();
            }
        }
    }
    public static void onResume()
    {
        if (isOnlineEnabled() && isCrmReady())
        {
            GameHub gameHub = GameHub.getInstance();
            if (GameHub.isInitialized())
            {
                // GameHub reloads the state onPause saved.
                gameHub.onResume();
            }
        }
    }

    /**
     * Runs once on first use of the class, before any of its static methods, so update3 always
     * starts with ConnectionListener registered and started set to true.
     */
    static
    {
        GLLib.log("Online: Added connectivity listener!");
        connectionListeners.addElement(new ConnectionListener());
        started = true;

        // Text only; isOnlineEnabled holds the actual check.
        enableCondition =  "Online.ONLINE_ENABLED && OnlineUtils.isConnectedToNetwork()";

        // Each reply of the federation client is matched to its request here, unless the game
        // installs its own listener first.
        RmsStore.listener = new ResponseCallback() {
            public void onResult(HttpResponse response) {
                onFederationResponse(response);
            }
        };

    }

    public static void trackEvent(final JSONObject jsonObject)
    {
        if (isCrmReady())
        {
            // Only error_type 6 is handled; optInt returns 0 when the key is absent, so such
            // events are ignored.
            int error_type = jsonObject.optInt(ConfigKeys.key_error_type);

            switch (error_type)
            {
            case 6:
                GameHub crmManager = GameHub.getInstance();

                // A popup is shown only when popup_id is present, RenderSurface.hasString accepts
                // it and GameHub's canShowPopup allows that id.
                if (jsonObject.has("popup_id") && RenderSurface.hasString(jsonObject, "popup_id"))
                {
                    // Automatically show PopUp banner
                    if (crmManager.canShowPopup(jsonObject.optString("popup_id")))
                    {
                        boolean show_delayed = jsonObject.optBoolean(ConfigKeys.key_is_product_info);
                        crmManager.showPopup(jsonObject);
                    }
                }

                break;
            }
        }
        else
        {
            GLLib.log("Online: CRM_Callback() : ERROR => Callback received but CRMManager isn't ready");
        }
    }
}
