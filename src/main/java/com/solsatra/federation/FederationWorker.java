/*
 * Runs the game's online federation session: it settles the credentials, connects through
 * RmsStore, and tracks each outgoing request as a RequestInfo in pendingRequests under a tag,
 * answering through ResultCallback objects. Most request methods follow one pattern: a permission
 * check, an enqueue that returns the tag, then the matching RmsStore call, with any exception
 * routed to reportError (status 1008, null tag). Cloud and customer-care savegame work shares the
 * single pendingCallback slot, which checkSaveGameReady guards and the restore methods later
 * resolve by reading buffers from SaveGameManager. Plain HTTP calls sit in a separate table
 * drained by pollHttpRequests, and Hestia replies are matched to queued entries by
 * handleHestiaResponse. The savegame calls refuse to run until a connection has set initialized
 * and RmsStore is initialized, and push registration refuses until RmsStore is initialized.
 */
package com.solsatra.federation;

import static com.solsatra.net.OnlineUtils.checkPermissions;
import static com.solsatra.net.OnlineUtils.getCountry;
import static com.solsatra.net.OnlineUtils.getDeviceModel;
import static com.solsatra.net.OnlineUtils.getDeviceVendor;
import static com.solsatra.net.OnlineUtils.getGameShop;
import static com.solsatra.net.OnlineUtils.getGameSpace;
import static com.solsatra.net.OnlineUtils.getProductId;
import static com.solsatra.net.OnlineUtils.isAndroid;
import static com.solsatra.net.OnlineUtils.isEmpty;
import static com.solsatra.net.OnlineUtils.isTimeExpired;
import static com.solsatra.net.OnlineUtils.joinWithComma;
import static com.solsatra.net.OnlineUtils.getLocaleCode;
import static com.solsatra.net.OnlineUtils.getFirmwareVersion;
import static com.solsatra.net.OnlineUtils.randomNumber;
import static com.solsatra.net.OnlineUtils.getScreenResolution;
import static com.solsatra.gllib.GLLib.getDeviceId;
import static com.solsatra.gllib.GLLib.getTimeMillis;
import static com.solsatra.gllib.GLLib.log;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier;
import com.solsatra.android2d.popups.ErrorLog;
import com.solsatra.android2d.popups.PopUps;
import com.solsatra.callback.OnlineDisabledException;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;
import com.solsatra.callback2.StateListener;
import com.solsatra.net.SocialSettings;
import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.impression.ConfigKeys;
import com.solsatra.gllib.impression.GameHub;
import com.solsatra.gllib.impression.CachedConfigLoader;
import com.solsatra.gllib.federation.CloudSave;
import com.solsatra.gllib.save.SaveGameManager;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.stream.DataCenterListHandler;
import com.solsatra.gllib.stream.HttpConnection;
import com.solsatra.gllib.stream.RequestTypes;
import com.solsatra.gllib.stream.RmsStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one player's federation credentials plus all request bookkeeping; the public constructor
 * starts it with the "anonymous" credential type and the device id from getDeviceId().
 */
public final class FederationWorker {
    // 1 = Alpha, 2 = Beta, 3 = Gold
    private static int environment = 3;
    /**
     * Credentials sent by connectFederation; if any of credentialType, username or password is
     * empty there, all three are replaced with anonymous values created by RmsStore.
     */
    private String username;
    private String password;
    private String deviceId;
    private String credentialType;
    /**
     * Count of consecutive savegame calls refused because pendingCallback was busy, and (next
     * field) the time of the first refusal; checkSaveGameReady uses both to drop a stuck
     * operation.
     */
    private int busyRetryCount;
    private long busyRetryStart;
    /**
     * Read by reconnectWithLastUser: when set, that user is reconnected anonymously with its
     * stored password, otherwise fresh anonymous credentials are made.
     */
    String lastUserName;
    public StateListener popUpListener;
    private static boolean verbose = false;
    /**
     * pollSessions passes this value as the size argument of the session request, so RmsStore
     * receives the text "5000".
     */
    private static int requestTimeout = 5000;
    public static boolean enabled = true;
    public long timeout = 50000;
    /**
     * RequestInfo entries waiting for a reply, in enqueue order; findRequestByTag scans it from
     * the front and cancelAllRequests empties it from the front.
     */
    public Vector pendingRequests = new Vector();
    /**
     * Maps each started HttpConnection to the callback to run once it stops; pollHttpRequests
     * removes entries as they finish.
     */
    private Hashtable httpRequests = new Hashtable();
    /**
     * Starts at -1 and is returned by getLastSync.
     */
    long lastSync;
    /**
     * Overwritten by finishUnlink with the count it is given.
     */
    public int retryCount;
    /**
     * Set true by initSaveGameManager before SaveGameManager.init runs, and required by
     * checkSaveGameReady.
     */
    public boolean initialized;
    /**
     * Local file name of a customer-care save, stored by getSaveGameFromCC and opened, and on
     * failure deleted, by restoreCustomerCareSave.
     */
    private String cloudSaveFileName;
    boolean connected;
    /**
     * The one savegame operation in flight; notifyPendingCallback and failPendingCallback clear
     * it, and checkSaveGameReady refuses new savegame calls while it is set.
     */
    public ResultCallback pendingCallback;
    public boolean popUpsInitialized;
    /**
     * Time of the last pollHttpRequests scan, used to throttle scans.
     */
    private long lastHttpPoll;

    /**
     * Credential ids recorded through addCredentials, kept without duplicates; when it is empty,
     * recordCredentialsToPush uses getCredentialId() instead.
     */
    ArrayList<String> credentialList;
    /** When set, every federation reply is also handed to ResponseTracker. */
    public boolean trackResponses = false;
    /** Set while a Hestia configuration request is outstanding. */
    public static boolean hestiaRequested = false;
    /** Told once every unlink of an unlink round has finished. */
    public ResultCallback unlinkListener;

    public FederationWorker()
    {
        this(null, null, "anonymous");
    }

    /**
     * Passes null for username and password and keeps only the credential type, adding the device
     * id from getDeviceId().
     */
    private FederationWorker(String _username, String _password, String _credentialType)
    {
        this(null, null, _credentialType, getDeviceId());
    }

    /**
     * Sets the starting state: lastSync -1, no retries, not initialized, no pending savegame
     * callback, no HTTP poll yet and an empty credential list.
     */
    private FederationWorker(String _username, String _password, String _credentialType, String _deviceId) {
        new JSONObject();
        this.lastSync = -1L;
        this.retryCount = 0;

        this.initialized = false;

        this.pendingCallback = null;
        this.popUpsInitialized = false;

        this.lastHttpPoll = 0L;
        this.username = _username;
        this.password = _password;
        this.credentialType = _credentialType;
        this.deviceId = _deviceId;
        this.credentialList = new ArrayList();
    }

    /**
     * Gate for every savegame entry point: it returns true only when all five feature flags are
     * on, initSaveGameManager has run, RmsStore is initialized and no other savegame operation
     * holds pendingCallback; otherwise it reports exactly one status (1007, 4002, 4003 or 4004) to
     * the caller and returns false.
     */
    private boolean checkSaveGameReady(ResultCallback callback)
    {
        // Any one of the five flags being off is enough to refuse with 1007.
        if ((!FeatureFlags.federation_useJanus_Authorize) || (!FeatureFlags.federation_useSeshat_Storage) || (!FeatureFlags.federation_useSeshat_StandardProfile) || (!FeatureFlags.federation_useHermes_Messages) || (!FeatureFlags.useSaveGameLib_ANDROID)) {
            log("FederationWorker: ERROR: Don't have the correct permissions enabled in GLLibConfig:   federation_useJanus_Authorize, federation_useSeshat_Storage, federation_useSeshat_StandardProfile, federation_useHermes_Messages, useSaveGameLib_ANDROID");

            callback.onStatus(1007);
            return false;
        }
        if (!this.initialized) {
            log("FederationWorker: Error: SaveGameManager not initialized !!. Are you connected to Federation?");
            callback.onStatus(4002);
            return false;
        }
        if ( !RmsStore.isInitialized()) {
            log("FederationWorker: Error when calling Savegamemanager: Federation not initialized !!");
            callback.onStatus(4003);
            return false;
        }
        if (this.pendingCallback != null) {
            log("FederationWorker: Error when calling Savegamemanager: Another operation is still running !!");
            // The first refusal of a busy spell records its start time so later refusals can
            // measure how long the slot has been held.
            if (this.busyRetryCount <= 0) {
                this.busyRetryStart = getTimeMillis();
            }
            this.busyRetryCount += 1;
            // A stuck operation is dropped after more than 3 retries spanning over 20 seconds
            if ((this.busyRetryCount <= 3) || ((getTimeMillis() - this.busyRetryStart) <= 20000L)) {
                callback.onStatus(4004);
                return false;
            }

            // Reached only when more than 3 refusals and more than 20000 ms have both passed; e.g.
            // busy calls at 0, 5, 10 and 25 seconds give counts 1 to 4, and the fourth, with count
            // 4 and 25000 ms elapsed, drops the old callback without telling it and lets the new
            // call proceed.
            this.busyRetryCount = 0;

            this.pendingCallback = null;
        }
        // Reset on every accepted call so the next busy spell counts from zero again.
        this.busyRetryCount = 0;
        return true;
    }

    public static boolean isFederationReady() {
        return RmsStore.isInitialized();
    }

    /**
     * Each account type is registered in its own try block, so a failure on the first still lets
     * the second be registered.
     */
    protected static void initAccountTypes()
    {
        try
        {
            PushNotifier.registerAccountType("anonymous");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            PushNotifier.registerAccountType("facebook");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks the environment from substrings of the Pandora URL, tested in the order valpha, vbeta,
     * vgold, so the first match wins; a URL with none of them falls back to 3, and an empty URL
     * leaves the current value untouched.
     */
    public static void selectEnvironment()
    {
        if (!isEmpty(RmsStore.getPandoraUrl())) {
            String evePandoraUrl = RmsStore.getPandoraUrl();

            if (evePandoraUrl.indexOf("valpha") >= 0) {
                log("FederationWorker: Setting current environment to Alpha");
                environment = 1;
            }
            else if (evePandoraUrl.indexOf("vbeta") >= 0) {
                log("FederationWorker: Setting current environment to Beta");
                environment = 2;
            }
            else if (evePandoraUrl.indexOf("vgold") >= 0) {
                log("FederationWorker: Setting current environment to Gold");
                environment = 3;
            } else {
                log("FederationWorker: ****************** WARNING : Pandora URL set successfully in Eve, but no Environment was parsed ************");

                environment = 3;
            }
        }
        else {
            log("OnlineUtils: WARNING: TRYING TO SET ENVIRONMENT BUT NO URL FOR PANDORA YET STABLISHED");
        }
    }

    public static int getEnvironment()
    {
        return environment;
    }

    /**
     * Gives a fixed tag per profile operation, e.g. 4 yields "STD_PROFILE_4"; a second request of
     * the same type shares the tag, and findRequestByTag returns the older entry first.
     */
    public static String standardProfileTag(int requestType)
    {
        return "STD_PROFILE_" + requestType;
    }

    /**
     * Builds a tag from the request type, the current time in milliseconds and
     * randomNumber(10000), e.g. "REQUEST_TAG_7_<millis>_<random>", so two requests only share a
     * tag when all three parts match.
     */
    private static String requestTag(int requestType)
    {
        return String.valueOf("REQUEST_TAG_" + requestType + "_" + new Date().getTime() + "_" + randomNumber(10000));
    }

    /**
     * Tag that handleHestiaResponse looks for when CachedConfigLoader reports a finished Hestia
     * request, e.g. type 1 gives "HESTIA_1".
     */
    private static String hestiaTag(int requestType)
    {
        return "HESTIA_" + requestType;
    }

    /**
     * Shared failure path: logs the message, prints the stack trace, tells the callback 1008 when
     * one is given, and returns null so callers can assign the result straight to the tag they
     * return.
     */
    private static String reportError(Exception e, ResultCallback rc)
    {
        log("FederationWorker: Internal Error : " + e.getMessage());
        e.printStackTrace();
        if (rc != null) {
            rc.onStatus(1008);
        }
        return null;
    }

    /**
     * A zero timeout makes the stored deadline equal to the current time.
     */
    private String enqueueRequestNow(int reqType, String tag, ResultCallback results)
            throws OnlineDisabledException
    {
        return enqueueRequest(reqType, tag, results, 0L);
    }

    /**
     * Throws OnlineDisabledException before touching the queue when online is off; the callers
     * catch it as a plain Exception and report 1008. A null or empty tag is replaced by a
     * generated one, the entry gets the deadline timeout + current time, and the returned tag is
     * the one the caller passes on to RmsStore so the reply can be matched.
     */
    private String enqueueRequest(int reqType, String tag, ResultCallback results, long timeout) throws OnlineDisabledException
    {
        if (!OnlineManager.isOnlineEnabled()) {
            throw new OnlineDisabledException(0);
        }
        if ((tag == null) || (tag.length() <= 0)) {
            tag = requestTag(reqType);
        }
        this.pendingRequests.addElement(new RequestInfo(reqType, tag, results, timeout + System.currentTimeMillis()));
        return tag;
    }

    /**
     * Falls back to "en" and "US" when the device reports no locale or country; connectFederation
     * then lower-cases them, so the country sent is "us".
     */
    public final void connectWithLocale(ResultCallback results)
    {
        String locale = getLocaleCode();
        if (locale == null) {
            locale = "en";
        }
        String country = getCountry();
        if (country == null) {
            country = "US";
        }
        connectFederation(null, locale, country, results);
    }

    /**
     * Starts a plain HTTP request that captures the Date response header and parks a
     * ServerTimeTask for it in httpRequests; nothing happens with the answer until
     * pollHttpRequests sees the connection stop.
     */
    public final void exchangeTime(ResultCallback results)
    {
        HttpConnection http = new HttpConnection();
        http.captureHeader("Date");
        http.request("http://eve.server.example:20001/", null, 0);
        this.httpRequests.put(http, new ServerTimeTask(this, results, results));
    }

    /**
     * Settles the credentials, leaves early when federation or online is off, resets RmsStore and
     * copies the credentials into it, then either initializes at once with the stored data centre
     * or first runs a time exchange that continues through UpdateDeviceInfoTask.
     */
    private String connectFederation(String tag, String lang, String country, ResultCallback results) {
        new StringBuilder("FedID: ").append(RmsStore.getFederationId());
        // A null language stays null here, while a null country becomes "us".
        if (lang != null) {
            lang = lang.toLowerCase();
        }
        if (country != null)
            country = country.toLowerCase();
        else {
            country = "us";
        }

        // One empty credential is enough to replace all three with new anonymous ones; if RmsStore
        // fails to create them the caller gets 1006 and null.
        if ((isEmpty(this.credentialType)) || (isEmpty(this.username)) || (isEmpty(this.password)))
        {
            try
            {
                log("FederationWorker: Connecting with Federation: All or part of the credential data was empty, creating anonymous credentials");
                this.credentialType = "anonymous";
                this.username = RmsStore.createAnonymousUsername();
                this.password = RmsStore.getAnonymousPassword(this.username);
            }
            catch (Exception e)
            {
                log("FederationWorker: Problem when creating Anonymous credentials");
                e.printStackTrace();
                results.onStatus(1006);
                return null;
            }
        }

        // Even with federation or online disabled, the save game manager is started with the
        // current credential id, which also sets initialized, and then 1001 is reported with a
        // null tag.
        if ((!RmsStore.isFederationEnabled()) || (!OnlineManager.isOnlineEnabled())) {
            log("FederationWorker: ERROR connecting with Federation: Online not enabled for the app. Initing SaveGameManager with " + getCredentialId());

            initSaveGameManager(getCredentialId());
            results.onStatus(1001);
            return null;
        }

        try {
            checkPermissions(100);

            StringBuffer sbTmp = new StringBuffer();
            sbTmp.append("Connecting with Federation with the following data: ");
            sbTmp.append("CredentialType: ").append(this.credentialType);
            sbTmp.append(", Username: ").append(this.username);
            sbTmp.append(", Pass: ").append("****");
            sbTmp.append(", DeviceId: ").append(this.deviceId);
            sbTmp.append(", ClientId: ").append(RmsStore.getClientId());
            sbTmp.append(", Lang: ").append(lang);
            sbTmp.append(", Country: ").append(country);
            log("FederationWorker: " + sbTmp.toString());

            // A failing reset is only logged, so the connection attempt carries on.
            try
            {
                RmsStore.reset();
            }
            catch (Exception e)
            {
                log("FederationWorker: Caught an exception while Federation_Reset. Hopefully everything under control");
            }

            // Copied after the reset, so these are the values the store holds when initFederation
            // or the data-centre path runs next.
            RmsStore.setUsername(this.username);
            RmsStore.setPassword(this.password);
            RmsStore.setCredentialType(this.credentialType);
            RmsStore.setDeviceId(this.deviceId, false);

            String requestTag = null;
            boolean exists = false;
            // Only on Android is the "selected_dc" preference looked up; elsewhere exists stays
            // false and the data-centre path is always taken.
            if (isAndroid())
            {
                exists = PackManager.getPrefs().contains("selected_dc");
            }

            // With a stored data centre the federation init is queued now and its tag returned;
            // otherwise the returned tag is the fixed "DataCenterRequest_" name, no
            // pendingRequests entry is made here, and the work resumes inside UpdateDeviceInfoTask
            // after exchangeTime finishes.
            if (exists) {
                log("FederationWorker: Datacenter have been set with name:" + PackManager.getSelectedDc());
                RmsStore.setDatacenter(PackManager.getSelectedDc());
                requestTag = initFederation(tag, lang, country, results);
            }
            else
            {
                log("FederationWorker: Datacenter is not set, get list data center");
                requestTag = "DataCenterRequest_" + RequestTypes.DATA_CENTER_LIST;
                exchangeTime(new UpdateDeviceInfoTask(this, results, requestTag, lang, country, results));
            }

            return requestTag;
        }
        catch (Exception e) {
            return reportError(e, results);
        }
    }

    /**
     * Reads the value stored under "game_update_messages"; VersionTextCallback wraps results, so
     * it sees the reply first.
     */
    public final String requestVersionInfo(ResultCallback results)
    {
        return sendSetRequest(null, "game_update_messages", new VersionTextCallback(this, results));
    }

    // Standard profile operations are queued under request type -5
    private String enqueueStandardProfile(String tag, ResultCallback callback)
            throws OnlineDisabledException
    {
        return enqueueRequestNow(-5, tag, callback);
    }

    /**
     * Returns a decrypted copy of the local profile, or null when ProfileManager has no instance,
     * profile operations are off, the profile is not ready or the copy is empty; exceptions also
     * give null, and no status is sent because reportError gets no callback.
     */
    public final JSONObject getStandardProfile()
    {
        try {
            checkPermissions(500);

            if (ProfileManager.getInstance() == null) {
                return null;
            }

            JSONObject obj = new JSONObject();

            ProfileManager stdProfileInstance = ProfileManager.getInstance();
            if ((FeatureFlags.useStandardProfileOperations) &&
                    (stdProfileInstance.ready)) {
                stdProfileInstance.decryptProfile(stdProfileInstance.localProfile, obj);
            }

            if (isEmpty(obj)) {
                return null;
            }

            return obj;
        } catch (Exception e) {
            reportError(e, null);
        }
        return null;
    }

    /**
     * Runs profile operation 1 on ProfileManager first and queues the "STD_PROFILE_1" entry only
     * when that call accepts; a rejected call, or profile operations being switched off, reports
     * 3001 and queues nothing.
     */
    public final String refreshStandardProfile(ResultCallback callback)
    {
        String tag = null;
        try {
            checkPermissions(500);

            ProfileManager aStandardProfile = ProfileManager.getInstance();

            boolean success = false;
            if (FeatureFlags.useStandardProfileOperations)
            {
                success = aStandardProfile.execute(new Object[] { Integer.valueOf(1) });
            }
            if (!success) {
                callback.onStatus(3001);
                return null;
            }

            log("FederationWorker: refreshStandardProfile: Stadard Profile just before calling operation => " + getStandardProfile());

            return enqueueStandardProfile(standardProfileTag(1), callback);
        }
        catch (Exception e) {
            tag = reportError(e, callback);
        }

        return tag;
    }

    /**
     * Clears the slot before calling onData, so the callback may start another savegame operation
     * without checkSaveGameReady finding the slot busy.
     */
    public void notifyPendingCallback(Object data) {
        ResultCallback cb = this.pendingCallback;
        this.pendingCallback = null;
        if (cb != null)
            cb.onData(data);
    }

    /**
     * Same ordering as notifyPendingCallback: the slot is freed before onStatus runs.
     */
    private void failPendingCallback(int errorCode)
    {
        ResultCallback cb = this.pendingCallback;
        this.pendingCallback = null;
        if (cb != null)
            cb.onStatus(errorCode);
    }

    /**
     * Picks the newest cloud save by timestamp, with ties keeping the earlier index; e.g.
     * timestamps 5, 9, 9 choose index 1. A refused download fails the pending callback with 4001,
     * an empty or missing list answers it with null data, and an accepted download leaves it set
     * for restoreCloudSave.
     */
    public void restoreLatestSaveGame()
    {
        try {
            if ((SaveGameManager.getCloudSaveList() != null) && (SaveGameManager.getCloudSaveList().size() > 0))
            {
                CloudSave chosenSavegame = SaveGameManager.getCloudSaveList().elementAt(0);

                for (int i = 1; i < SaveGameManager.getCloudSaveList().size(); i++) {
                    CloudSave savegame = SaveGameManager.getCloudSaveList().elementAt(i);
                    if (savegame.timestamp > chosenSavegame.timestamp) {
                        chosenSavegame = savegame;
                    }
                }
                log("FederationWorker: Requesting savegame with timestamp: " + chosenSavegame.timestamp + " and description: " + chosenSavegame.description);

                if (!SaveGameManager.downloadCloudSave("tempCloudSave", chosenSavegame))
                    failPendingCallback(4001);
            }
            else {
                log("FederationWorker: No Savegames found for current user");
                notifyPendingCallback(null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            failPendingCallback(4001);
        }
    }

    /**
     * Reads the downloaded "tempCloudSave" file in the layout putSaveGameToCloud writes: a first
     * buffer holding the buffer count as decimal text, then that many buffers, e.g. "2" followed
     * by two arrays; the buffers go to the pending callback as a byte[][].
     */
    public void restoreCloudSave() {
        byte[] header = null;
        try {
            // When beginLoad fails, checkSaveGameError has already resolved the pending callback,
            // and endLoad is still called on that path.
            if (!checkSaveGameError(5, SaveGameManager.beginLoad("tempCloudSave"))) {
                log("FederationWorker: Begin to restore savegame from downloaded file....");
                header = SaveGameManager.readBuffer();
                if (checkSaveGameError(5, SaveGameManager.getLastError()))
                    return;
            }
            else {
                SaveGameManager.endLoad();
                return;
            }
            int nBuffers = 0;
            try {
                // A non-numeric header is rethrown to the outer catch, which fails the callback
                // with 4001; a negative count also ends there, since allocating the array throws.
                nBuffers = Integer.parseInt(new String(header));
            } catch (NumberFormatException e) {
                log("FederationWorker: FORMAT ERROR when loading Savegame from cloud: The first buffer must be the number of buffers to load but it's: " + new String(header));

                throw e;
            }
            log("FederationWorker: Loading SaveGame from GLCloud. Number of buffers to load: " + nBuffers);

            byte[][] buffers = new byte[nBuffers][];
            for (int i = 0; i < nBuffers; i++) {
                byte[] buff = SaveGameManager.readBuffer();
                // Any read error resolves the callback inside checkSaveGameError and stops the
                // load, leaving the remaining buffers unread.
                if (checkSaveGameError(5, SaveGameManager.getLastError()))
                    return;
                buffers[i] = buff;
                log("FederationWorker: Buffer " + i + " loaded successfully from GLCloud with size of " + buff.length);
            }

            // The callback gets the buffers only if endLoad also succeeds; otherwise
            // checkSaveGameError has already resolved it.
            if (!checkSaveGameError(5, SaveGameManager.endLoad())) {
                log("FederationWorker: Savegame loaded from Cloud successfully");
                notifyPendingCallback(buffers);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            failPendingCallback(4001);
        }
    }

    /**
     * Same buffer layout as restoreCloudSave but read from the customer-care file named by
     * cloudSaveFileName, with request id 4 for error reporting; the file is deleted when opening
     * fails and when any exception occurs.
     */
    public void restoreCustomerCareSave() {
        byte[] header = null;
        log("FederationWorker: Callback received CC cloud....");
        try {
            SaveGameManager.prepareCustomerCareLoad();
            if (!checkSaveGameError(4, SaveGameManager.beginLoad(this.cloudSaveFileName))) {
                log("FederationWorker: Begin to restore savegame from downloaded CC file....");
                header = SaveGameManager.readBuffer();
                if (checkSaveGameError(4, SaveGameManager.getLastError()))
                    return;
            }
            else {
                log("FederationWorker: Error when opening the savegameFileNameCC of name " + this.cloudSaveFileName + " => Error " + SaveGameManager.getLastError());

                // checkSaveGameError has already resolved the pending callback here; only the
                // unreadable file is removed.
                SaveGameManager.deleteFile(this.cloudSaveFileName);
                return;
            }

            int nBuffers = 0;
            try {
                nBuffers = Integer.parseInt(new String(header));
            } catch (NumberFormatException e) {
                log("FederationWorker: FORMAT ERROR when loading Savegame from CC: The first buffer must be the number of buffers to load but it's: " + new String(header));

                throw e;
            }
            log("FederationWorker: Loading SaveGame from CC. Number of buffers to load: " + nBuffers);

            byte[][] buffers = new byte[nBuffers][];
            for (int i = 0; i < nBuffers; i++) {
                byte[] buff = SaveGameManager.readBuffer();
                if (checkSaveGameError(4, SaveGameManager.getLastError()))
                    return;
                buffers[i] = buff;
                log("FederationWorker: Buffer " + i + " loaded successfully from CC with size of " + buff.length);
            }

            if (!checkSaveGameError(4, SaveGameManager.endLoad())) {
                log("FederationWorker: Savegame loaded from CC successfully");
                notifyPendingCallback(buffers);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            log("FederationWorker: Error getting CC savegame");
            failPendingCallback(4001);
            // Deleted after the callback is failed, so the next customer-care request starts
            // without the old file.
            SaveGameManager.deleteFile(this.cloudSaveFileName);
        }
    }

    /**
     * Queues a MESSAGES entry and asks RmsStore for the messages of folder, addressed by the
     * credential id combined with the discriminator; count is sent as decimal text.
     */
    private String sendStandardRequest(String tag, String folder, String owner, String discriminator, String data, int count, String extra, boolean reply, ResultCallback callback) {
        String requestTag;
        try {
            checkPermissions(700);
            requestTag = enqueueRequestNow(RequestTypes.MESSAGES, tag, callback);
            RmsStore.requestMessages(folder, owner, RmsStore.buildAddress(getCredentialId(), discriminator), data, String.valueOf(count), extra, false, requestTag);
        } catch (Exception e) {
            requestTag = reportError(e, callback);
        }
        return requestTag;
    }

    /**
     * A size of zero or less is sent as null, otherwise as decimal text, e.g. 5000 becomes "5000".
     */
    private String sendSaveGameRequest(String tag, String discriminator, int size, int seq, String databag, int type, boolean reply, ResultCallback callback)
    {
        String requestTag;
        try {
            checkPermissions(801);
            requestTag = enqueueRequestNow(RequestTypes.SESSION_LIST, tag, callback);

            RmsStore.requestSessions(discriminator, size > 0 ? size + "" : null, null, null, null, null, requestTag);
        }
        catch (Exception e) {
            requestTag = reportError(e, callback);
        }
        return requestTag;
    }

    /**
     * Queues a USER_INFO entry and asks for the user info of the lookup key.
     */
    private String requestDatacenter(String tag, String lookupKey, ResultCallback callback)
    {
        try {
            checkPermissions(103);

            tag = enqueueRequestNow(RequestTypes.USER_INFO, tag, callback);
            RmsStore.requestUserInfo(lookupKey);
        } catch (Exception e) {
            tag = reportError(e, callback);
        }
        return tag;
    }

    private String sendStatusRequest(String tag, String action, ResultCallback response)
    {
        try
        {
            checkPermissions(805);

            tag = enqueueRequestNow(RequestTypes.STATUS, tag, response);
            RmsStore.requestStatus(action, tag);
        }
        catch (Exception e) {
            tag = reportError(e, response);
        }
        return tag;
    }

    /**
     * The caller's tag is ignored: the entry always gets a generated tag, and that tag is
     * returned; the profile is requested in SocialSettings.friendScope.
     */
    public final String sendProfileRequest(String tag, String name, ResultCallback results)
    {
        try
        {
            checkPermissions(801);

            tag = enqueueRequestNow(RequestTypes.PROFILE, null, results);
            RmsStore.requestProfile(SocialSettings.friendScope, name);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * The queued callback is a CredentialLinkedTask built around results, not results itself, so
     * the reply reaches results through that task.
     */
    public final String connectWithDefaults(String tag, String symbolic, String fullName, String version, ResultCallback results)
    {
        try
        {
            checkPermissions(101);

            CredentialLinkedTask linkTask = new CredentialLinkedTask(this, results, symbolic, results);

            tag = enqueueRequestNow(RequestTypes.LINK_CREDENTIALS, tag, linkTask);

            RmsStore.linkCredentials(symbolic, fullName, version);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Works like connectWithDefaults but with a RemoveCredentialTask, and the entry always gets a
     * generated tag whatever tag is passed in.
     */
    public final String unlinkCredential(String tag, String credential, ResultCallback results)
    {
        try
        {
            checkPermissions(101);

            RemoveCredentialTask unlinkTask = new RemoveCredentialTask(this, results, credential, results);

            tag = enqueueRequestNow(RequestTypes.UNLINK_CREDENTIALS, null, unlinkTask);

            RmsStore.unlinkCredentials(credential);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Uses the device's current country and a fresh tag, whatever tag is passed in.
     */
    public final String requestLanguageData(String tag, String language, ResultCallback callback)
    {
        return sendDeviceInfo(null, language, getCountry(), callback);
    }

    /**
     * Fills the device fields from OnlineUtils: the vendor goes into the model slot, then screen
     * resolution and firmware version.
     */
    public final String sendDeviceInfo(String tag, String language, String countryCode, ResultCallback callback)
    {
        return sendDeviceRequest(tag, language, countryCode, getDeviceVendor(), getScreenResolution(), getFirmwareVersion(), callback);
    }

    /**
     * Only recipientId, senderId and title reach RmsStore.sendMessage, plus the queue tag;
     * sendFriendMessage passes its built filter in the title slot.
     */
    private String sendMessageRequest(String messageId, String recipientId, String senderId, String title, String body, Integer messageType, String longValue, ResultCallback responses)
    {
        try
        {
            checkPermissions(700);

            messageId = enqueueRequestNow(RequestTypes.MESSAGES, messageId, responses);
            RmsStore.sendMessage(recipientId, senderId, title, null, null, null, messageId);

        }
        catch (Exception e)
        {
            messageId = reportError(e, responses);
        }
        return messageId;
    }

    /**
     * Queued as TEMPLATED_MESSAGE; the three arguments after conditions are sent as null.
     */
    private String sendTemplatedMessage(String tag, String to, String from, String addressee, String salutation, String message, String conditions, String delivery, String q, String contentType, String[] tags, ResultCallback results)
    {
        try
        {
            checkPermissions(400);
            tag = enqueueRequestNow(RequestTypes.TEMPLATED_MESSAGE, tag, results);
            RmsStore.sendTemplatedMessage(to, from, addressee, salutation, message, conditions, null, null, null, tags, tag);
        }
        catch (Exception e)
        {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Language and region are lower-cased only when present, and a carrier of "0" or "" is sent as
     * null.
     */
    private String sendDeviceRequest(String tag, String language, String regionHint, String deviceModel, String deviceScreen, String osVersion, ResultCallback results)
    {
        try
        {
            checkPermissions(103);

            tag = enqueueRequestNow(RequestTypes.DEVICE_INFO, tag, results);
            String carrierId = System.getProperty("microedition.device.carrier");
            String deviceId = System.getProperty("microedition.device");
            String localeCode = language != null ? language.toLowerCase() : language;
            String countryCode = regionHint != null ? regionHint.toLowerCase() : regionHint;

            if ((carrierId != null) && ((carrierId.equals("0")) || (carrierId.equals("")))) {
                carrierId = null;
            }
            RmsStore.sendDeviceInfo(localeCode, carrierId, countryCode, deviceId, deviceModel, deviceScreen, osVersion, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Device properties are passed as alternating key and value pairs; a null language or country
     * throws on toLowerCase and is reported as 1008.
     */
    final String initFederation(String tag, String language, String countryCode, ResultCallback results)
    {
        try
        {
            getDeviceVendor();

            RmsStore.setDeviceProperties(new String[] { "model", getDeviceModel(), "resolution", getScreenResolution(), "language", language.toLowerCase(), "country", countryCode.toLowerCase() });

            FederationInitTask initTask = new FederationInitTask(this, results, language, countryCode, results);

            tag = enqueueRequestNow(RequestTypes.FEDERATION_INIT, tag, initTask);
            // RmsStore.initialize runs after the queue entry exists, and the save game manager is
            // started right away without waiting for the init reply.
            RmsStore.initialize();
            new StringBuilder("FedID4:").append(RmsStore.getFederationId());
            log("FederationWorker: Initializing Federation with the Following Data: Model=" + getDeviceModel() + ", Resolution=" + getScreenResolution() + ", Language=" + language + ", Country=" + countryCode);

            log("FederationWorker: Initing SaveGameManager with " + getCredentialId());
            initSaveGameManager(getCredentialId());
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * initialized becomes true before SaveGameManager.init, so it stays true even if init throws;
     * the exception is only logged, with no callback.
     */
    private void initSaveGameManager(String credentialId)
    {
        try {
            this.initialized = true;
            SaveGameManager.init(credentialId);
        }
        catch (Exception e) {
            reportError(e, null);
        }
    }

    /**
     * Always uses a generated tag; the caller's tag is ignored.
     */
    public final String sendUnregister(String tag, ResultCallback results)
    {
        try
        {
            checkPermissions(901);
            tag = enqueueRequestNow(RequestTypes.UNREGISTER, null, results);

            RmsStore.unregister(tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    public final String sendDataRequest(String tag, String messageId, String recipientId, String description, ResultCallback results)
    {
        try
        {
            checkPermissions(901);
            tag = enqueueRequestNow(RequestTypes.SEND_DATA, null, results);

            RmsStore.sendData(getCredentialId(), messageId, recipientId, description, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Addressees are sent as a JSON array string, and the sender address is the credential id
     * combined with reason; the entry always gets a generated tag.
     */
    public final String sendListRequest(String tag, Collection<String> addressees, String reason, String conditions, ResultCallback results)
    {
        try
        {
            checkPermissions(700);

            tag = enqueueRequestNow(RequestTypes.MESSAGES, null, results);
            String discriminator = RmsStore.buildAddress(getCredentialId(), reason);

            JSONArray addresseeArray = new JSONArray();
            for (Iterator i = addressees.iterator(); i.hasNext(); ) {
                addresseeArray.put((String)i.next());
            }

            RmsStore.sendToRecipients(addresseeArray.toString(), discriminator, null, tag);
        }
        catch (Exception e)
        {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Unlike most request methods it runs no permission check; the entry always gets a generated
     * tag, which is also passed to requestValue.
     */
    public final String sendSetRequest(String tag, String key, ResultCallback results)
    {
        try
        {
            tag = enqueueRequestNow(RequestTypes.GET_VALUE, null, results);

            RmsStore.requestValue(key, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Queued as FLAG with a generated tag; RmsStore.setFlag always receives true.
     */
    public final String sendFlagRequest(String tag, boolean premium, ResultCallback results)
    {
        try
        {
            checkPermissions(700);

            tag = enqueueRequestNow(RequestTypes.FLAG, null, results);
            RmsStore.setFlag(true, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Queued as BROADCAST and forwarded to sendBroadcast with the game name, currency, parent slot
     * and billable flag.
     */
    public final String getLeaderboard(String tag, String gameName, String priceLabel, String currency, boolean billable, String parentSlot, String flag, ResultCallback results)
    {
        try
        {
            checkPermissions(400);

            tag = enqueueRequestNow(RequestTypes.BROADCAST, tag, results);

            RmsStore.sendBroadcast(gameName, null, currency, null, parentSlot, billable, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Queued as USER_DATA and forwarded to sendUserData with parent, name, optional and message.
     */
    public final String getFriendsLeaderboard(String tag, String parent, String child, String name, boolean optional, String alias, String message, ResultCallback results)
    {
        try
        {
            checkPermissions(400);

            tag = enqueueRequestNow(RequestTypes.USER_DATA, tag, results);

            RmsStore.sendUserData(parent, null, name, optional, null, message, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Errors are raised inside the try on purpose, so an uninitialized federation or an empty
     * registration id ends in reportError (1008) and a null return; badge and alert are already
     * changed when the empty endpoint is found, and the queued callback is an
     * ActivateFederationTask around results.
     */
    private String registerPushNotifications(String tag, String key, String platform, boolean badge, boolean alert, ResultCallback results)
    {
        String requestTag = null;
        try
        {
            if ((!RmsStore.isInitialized()) || (!OnlineManager.isOnlineEnabled())) {
                throw new Exception("FederationWorker: Couldn't initialize Push Notification service: Federation not initialized");
            }
            log("FederationWorker: registerCurrentDeviceForPushNotificationForCurrentUser():  PushNotifier.IsEnable()" + PushNotifier.isLocalEnabled() + "PushNotifier.IsEnableOnline()" + PushNotifier.isRemoteEnabled());

            checkPermissions(701);

            String endpoint = PushNotifier.getRegistrationId();

            log("FederationWorker: Registering endpoint for this device: " + endpoint);

            PushNotifier.setBadgeEnabled(badge);
            PushNotifier.setAlertEnabled(alert);

            ActivateFederationTask registerTask = new ActivateFederationTask(this, results, results);

            if (isEmpty(endpoint)) {
                throw new Exception("Couldn't register an endpoint for current device. Only Android devices are supported and RegistrationID must NOT be empty. isAndroid=" + isAndroid() + " PushNotifier.GetRegistrationID(): " + PushNotifier.getRegistrationId());
            }

            requestTag = enqueueRequestNow(RequestTypes.REGISTER_ENDPOINT, tag, registerTask);

            RmsStore.registerEndpoint(key, endpoint, requestTag);
        }
        catch (Exception e) {
            reportError(e, results);
        }
        return requestTag;
    }

    /**
     * Runs a scan only when there are HTTP requests and isTimeExpired passes for lastHttpPoll and
     * 50; each stopped connection is removed, then gets onStatus(responseCode) if it failed or
     * onData(http) otherwise, while still-running ones wait for a later scan.
     */
    public void pollHttpRequests()
    {
        if ((!isEmpty(this.httpRequests)) && (isTimeExpired(this.lastHttpPoll, 50L)))
        {
            this.lastHttpPoll = getTimeMillis();
            Enumeration e = this.httpRequests.keys();
            while (e.hasMoreElements()) {
                HttpConnection http = (HttpConnection)e.nextElement();
                if (!http.running)
                {
                    ResultCallback results = (ResultCallback)this.httpRequests.get(http);
                    // Removing keys of a Hashtable while going through its keys() Enumeration does
                    // not throw, so finished entries can be dropped during the scan.
                    this.httpRequests.remove(http);

                    if (results != null) {
                        if (http.failed)
                            results.onStatus(http.responseCode);
                        else
                            results.onData(http);
                    }
                    else {
                        log("FederationWorker: Error. HTTP request finished: " + http + " but not callback to call.");
                    }
                }
            }
        }
    }

    /**
     * Returns the first queued entry with an equal tag, or null for a null or empty tag or no
     * match.
     */
    public RequestInfo findRequestByTag(String tag) {
        if ((tag == null) || (tag.length() <= 0))
            return null;
        for (int i = 0; i < this.pendingRequests.size(); i++) {
            RequestInfo ri = (RequestInfo)this.pendingRequests.elementAt(i);
            if (ri.tag.equals(tag)) {
                return ri;
            }
        }
        return null;
    }

    /**
     * takeStatus gives -1 when no Hestia request has finished; otherwise the entry tagged
     * "HESTIA_<type>" is removed before its callback runs, an error code goes to onStatus, and
     * success goes to onData(null), with type 1 first refreshing the cached config so other
     * subsystems see it.
     */
    public void handleHestiaResponse()
    {
        if (RmsStore.isInitialized()) {
            int svcType = CachedConfigLoader.getInstance().takeStatus();
            if (svcType != -1) {
                RequestInfo ri = findRequestByTag(hestiaTag(svcType));
                if (ri == null) {
                    log("FederationWorker: ERROR after receiving Hestia Response of type " + svcType + ". Didn't find any request corresponding to this response");
                } else {
                    int err = CachedConfigLoader.getLastErrorCode();
                    this.pendingRequests.removeElement(ri);

                    if (err != 0) {
                        log("FederationWorker: Hestia request of type " + svcType + " finished with error !!!! : " + err + ". Hestia info: " + CachedConfigLoader.getInstance().statusLog);

                        ri.callback.onStatus(err);
                    } else {
                        log("FederationWorker: Hestia request of type " + svcType + " finished successfully. Hestia info: " + CachedConfigLoader.getInstance().statusLog);

                        if (svcType == 1) {
                            log("FederationWorker: Hestia config refreshed. Dispatch new config to the rest of subsystems (like CRM, OfflineItems ...)");
                            CachedConfigLoader.getInstance().refreshFromCache();
                            log("FederationWorker: New Hestia configuration dispatched. CRMManagerInitialized(): " + CachedConfigLoader.getInstance().configReady + " CRMManagerRefreshed(): " + CachedConfigLoader.getInstance().refreshed);

                            if ((GameHub.getInstance() != null) && (CachedConfigLoader.getInstance().gameConfig != null))
                                try {
                                    log("FederationWorker: CRMManager pointcuts configuration:" + RenderSurface.describe(CachedConfigLoader.getInstance().gameConfig, ConfigKeys.pointcutsKey));
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                        ri.callback.onData(null);
                    }
                }
            }
        }
    }

    /**
     * Registers every stored credential id with PushNotifier, or only the current credential id
     * when the list is empty.
     */
    protected final void recordCredentialsToPush() {
        if ((this.credentialList != null) && (this.credentialList.size() > 0)) {
            int i = 0;
            while (i < this.credentialList.size()) {
                log("FederationWorker: Recording credentials to PushNotifications: " + this.credentialList.get(i));
                PushNotifier.addUserId(this.credentialList.get(i));
                i++;
            }

        }
        else
        {
            log("FederationWorker: Recording credentials to PushNotifications: " + getCredentialId());
            PushNotifier.addUserId(getCredentialId());
        }
    }

    /**
     * Removes the first equal id; an absent id leaves the list unchanged.
     */
    protected final void removeCredentials(String credentialId) {
        log("FederationWorker: Removing credentials: " + credentialId);
        this.credentialList.remove(credentialId);
    }

    protected final void addCredentials(String credentialId) {
        if (this.credentialList.contains(credentialId))
        {
            log("FederationWorker: The credentials were already in the list: " + credentialId);
            return;
        }

        log("FederationWorker: Added new credentials: " + credentialId);
        this.credentialList.add(credentialId);
    }

    public final boolean hasCredential(String credentialId) {
        return this.credentialList.contains(credentialId);
    }

    /**
     * Each queued callback gets 1002 before its request is cancelled in RmsStore and removed from
     * the front of the queue; cancel errors are swallowed, Kairos is stopped afterwards, and a
     * pending savegame callback also gets 1002.
     */
    public final void cancelAllRequests()
    {
        log("FederationWorker: Calling error() for all requests");
        while (!this.pendingRequests.isEmpty()) {
            RequestInfo r = (RequestInfo)this.pendingRequests.firstElement();
            log("FederationWorker: Calling error() for request " + r.tag);
            r.callback.onStatus(1002);
            try
            {
                if (r.tag != null)
                    RmsStore.cancelRequest(r.tag);
            }
            catch (Exception e)
            {
            }
            this.pendingRequests.remove(r);
        }
        log("FederationWorker: All requests are now stopped");
        try {
            RmsStore.stopKairos();
        }
        catch (Exception e) {
            log("FederationWorker: Error stopping Kairos");
        }

        if (this.pendingCallback != null)
            failPendingCallback(1002);
    }

    /**
     * On Android the error-log view is started with the game shop and the game space, or the
     * product id when the game space is empty, plus the screen size; popUpsInitialized becomes
     * true on every platform.
     */
    public final void initPopUps(StateListener handler)
    {
        this.popUpListener = handler;

        if (isAndroid()) {
            log("FederationWorker: InitPopUpsFromCRM => Initializing CRM PopUps with Listener " + handler);
            log("FederationWorker: InitPopUpsFromCRM => Params: " + getGameShop() + " , GS " + (isEmpty(getGameSpace()) ? getProductId() : getGameSpace()));

            PopUps.initView();
            ErrorLog.getInstance().start(getGameShop(), isEmpty(getGameSpace()) ? getProductId() : getGameSpace());

            int width = AppPaths.getScreenWidth();
            int height = AppPaths.getScreenHeight();
            ErrorLog.getInstance().setScreenSize(width, height);
            log("FederationWorker: InitPopUpsFromCRM => Screen size: " + width + "x" + height);
        } else {
            log("FederationWorker: InitPopUpsFromCRM => WARNING: You're Initializing the PopUps but not in an Android system. ");
        }this.popUpsInitialized = true;
    }

    public final boolean isPopUpsInitialized()
    {
        return this.popUpsInitialized;
    }

    public final String getUserName()
    {
        return this.username;
    }

    public final String getPassword()
    {
        return this.password;
    }

    public final long getLastSync()
    {
        return this.lastSync;
    }

    public final String getLastUserName()
    {
        return this.lastUserName;
    }

    /**
     * With a remembered user it reconnects anonymously using that user's stored password;
     * otherwise all three credentials are null, so connectFederation creates new anonymous ones.
     */
    public final void reconnectWithLastUser(ResultCallback results)
    {
        if (this.lastUserName != null) {
            setCredentials("anonymous", this.lastUserName, RmsStore.getAnonymousPassword(this.lastUserName), results);
        }
        else
            setCredentials(null, null, null, results);
    }

    /**
     * Joins type and username with a colon, e.g. "anonymous:abc"; a null field appears as the text
     * "null".
     */
    public final String getCredentialId()
    {
        return this.credentialType + ":" + this.username;
    }

    /**
     * Replacing the credentials immediately starts a new connection with the device locale.
     */
    public final void setCredentials(String credentialType, String username, String password, ResultCallback results)
    {
        this.credentialType = credentialType;
        this.username = username;
        this.password = password;
        connectWithLocale(results);
    }

    public final void setTimeout(long ms)
    {
        this.timeout = ms;
    }

    /**
     * The string argument is ignored; the token request sends SocialSettings.accessToken, the
     * credential id and the password under a generated tag.
     */
    public final String sendReportRequest(String string, ResultCallback callback)
    {
        String requestTag;
        try {
            checkPermissions(801);
            requestTag = enqueueRequestNow(RequestTypes.ACCESS_TOKEN, null, callback);

            RmsStore.requestAccessToken(SocialSettings.accessToken, getCredentialId(), this.password, requestTag);
        }
        catch (Exception e) {
            requestTag = reportError(e, callback);
        }
        return requestTag;
    }

    public final String getProfileVisibility(String tag, ResultCallback callback)
    {
        return sendStatusRequest(null, "me", callback);
    }

    /**
     * Always reads the "inbox" folder; the tag argument is sent as the owner and the folder
     * argument as the address discriminator.
     */
    public final String getInbox(String name, String tag, String folder, ResultCallback callback)
    {
        return sendStandardRequest(null, "inbox", tag, folder, null, 0, null, false, callback); }

    /**
     * Runs initProfile on ProfileManager with "me" and the caller's tag first; a false result
     * reports 3001, and a missing instance throws and is reported as 1008; only a successful call
     * queues "STD_PROFILE_0".
     */
    public final String initStandardProfile(String tag, ResultCallback callback)
    {
        String id = null;
        try {
            checkPermissions(500);

            String me = "me";

            ProfileManager aStandardProfile = ProfileManager.getInstance();
            if (!aStandardProfile.initProfile(me, tag)) {
                log("FederationWorker: initStandardProfile fails due to false Initialize");
                callback.onStatus(3001);
                return null;
            }

            log("FederationWorker: initStandardProfile: Stadard Profile just before calling operation => " + getStandardProfile());

            id = enqueueStandardProfile(standardProfileTag(0), callback);

            log("FederationWorker: I just enqueued " + id);
        }
        catch (Exception e) {
            id = reportError(e, callback);
        }

        return id;
    }

    /**
     * Sends badge as true and no platform, whatever badge and tag are passed.
     */
    public final String registerDevice(String tag, String key, boolean badge, boolean alert, ResultCallback results)
    {
        return registerPushNotifications(null, key, null, true, alert, results);
    }

    public final String saveStandardProfile(JSONObject profile, ResultCallback callback)
    {
        return updateProfile(profile, null, callback);
    }

    /**
     * Runs profile operation 4 with the profile and name first; only a successful call queues
     * "STD_PROFILE_4", otherwise 3001 is reported.
     */
    public final String updateProfile(JSONObject profile, String name, ResultCallback callback)
    {
        String tag = null;
        try {
            checkPermissions(500);

            ProfileManager aStandardProfile = ProfileManager.getInstance();

            boolean success = false;
            if (FeatureFlags.useStandardProfileOperations)
            {
                success = aStandardProfile.execute(new Object[] { Integer.valueOf(4), profile, name });
            }
            if (!success) {
                callback.onStatus(3001);
                return null;
            }

            log("FederationWorker: updateProfile: Stadard Profile just before calling operation => " + getStandardProfile());

            return enqueueStandardProfile(standardProfileTag(4), callback);
        }
        catch (Exception e) {
            tag = reportError(e, callback);
        }

        return tag;
    }

    public final String requestMe(String tag, ResultCallback results)
    {
        return requestDatacenter(null, "me", results);
    }

    /**
     * Only logs the details of a reply that no queued request claimed.
     */
    public static void handleUnmatchedResponse(int requestType, String result, String tag, int httpCode, String message)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("FederationWorker => Federation Response received but not processed directly by this worker (Maybe processed directly by SavegameManager, UserProfile ... etc) : ");
        sb.append("Federation Request Type (RequestId): ").append(requestType);
        sb.append(", Tag: ").append(tag);
        sb.append(", Result: ").append(result);
        sb.append(", HttpCode: ").append(httpCode);
        sb.append(", HTTPMessage: ").append(message);
        log("FederationWorker: " + sb.toString());
    }

    /**
     * languages, values and bodies must have the same length or nothing is registered and false is
     * returned; row i of values and bodies belongs to languages[i] and column j to names[j] or
     * titles[j], e.g. 2 languages and 3 names need values of 2 rows by 3 entries.
     */
    public static boolean registerPushTemplates(String[] languages, String[] names, String[][] values, String[] titles, String[][] bodies)
    {
        boolean success = false;
        if ((languages.length == values.length) && (languages.length == bodies.length)) {
            int i = 0;
            while (i < languages.length) {
                String language = languages[i];

                for (int j = 0; j < names.length; j++) {
                    log("FederationWorker: Registering Title Template for language " + language + " TitleName:" + names[j] + ", TitleTemplate: " + values[i][j]);

                    PushNotifier.setTemplate(names[j], language, values[i][j]);
                }

                for (int j = 0; j < titles.length; j++) {
                    log("FederationWorker: Registering Body Template for language " + language + " BodyName:" + titles[j] + ", BodyTemplate: " + bodies[i][j]);

                    PushNotifier.setTemplate(titles[j], language, bodies[i][j]);
                }

                i++;
            }

            success = true;
        }
        else {
            log("FederationWorker: ***************** ERROR registering Push Notification templates. The arrays of templates, bodies and languages doesnt have the same length and there must be the same amount of keys and values for all templates **************************");
        }

        return success;
    }

    /**
     * pendingCallback is taken only after SaveGameManager accepts the customer-care restore;
     * restoreCustomerCareSave later resolves it.
     */
    public final void getSaveGameFromCC(String messageIndexCC, String cloudSaveFileName, ResultCallback callback) {
        log("FederationWorker: getSaveGameFromCC: Requesting savegame from CC message. Index from CC: " + messageIndexCC + " | local fileName: " + cloudSaveFileName);

        if (!checkSaveGameReady(callback)) {
            return;
        }
        this.cloudSaveFileName = cloudSaveFileName;
        if (!SaveGameManager.restoreCustomerCareSave(messageIndexCC, this.cloudSaveFileName)) {
            log("FederationWorker: Error when calling Savegamemanager: Error when calling RestoreCustomerCareSave()");
            callback.onStatus(4001);
        } else {
            this.pendingCallback = callback;
        }
    }

    public final String pollSessions(String tag, ResultCallback callback)
    {
        return sendSaveGameRequest(null, SocialSettings.friendScope, requestTimeout, 0, null, 0, false, callback);
    }

    /**
     * endLoad is called while building the log message, so it runs even though its result is only
     * logged; a successful start leaves the callback pending until the cloud save list arrives.
     */
    public final void loadCloudSave(ResultCallback callback) {
        if (!checkSaveGameReady(callback)) {
            return;
        }
        if (!SaveGameManager.getCloudSaves()) {
            log("FederationWorker: Error when calling Savegamemanager: Error when calling GetCloudSaves(). EndLoad " + SaveGameManager.endLoad());

            callback.onStatus(4001);
        } else {
            this.pendingCallback = callback;
        }
    }

    /**
     * Writes the buffer count as decimal text, then each buffer, into "tempCloudSave" and uploads
     * it; the name gets the saved size in whole kilobytes, e.g. "slot" with 5000 bytes becomes
     * "slot_4KB", since 5000 / 1024 is 4.
     */
    public final void putSaveGameToCloud(byte[][] aSaveGamefiles, String cloudSaveFileName, ResultCallback callback)
    {
        try
        {
            if (!checkSaveGameReady(callback)) {
                return;
            }
            // Set before any write so checkSaveGameError can resolve this caller if a step fails;
            // after a successful upload start the callback stays pending.
            this.pendingCallback = callback;
            int nBuffers = aSaveGamefiles.length;
            String fileNameToLoad = "tempCloudSave";

            if (checkSaveGameError(1, SaveGameManager.beginSave(fileNameToLoad)))
                return;
            log("FederationWorker: SaveGameManager: storing number of byte[] " + nBuffers);
            byte[] nBuffersBytes = String.valueOf(nBuffers).getBytes();
            if (checkSaveGameError(1, SaveGameManager.writeBuffer(nBuffersBytes, nBuffersBytes.length))) {
                return;
            }
            for (int i = 0; i < nBuffers; i++) {
                if (checkSaveGameError(1, SaveGameManager.writeBuffer(aSaveGamefiles[i], aSaveGamefiles[i].length)))
                    return;
            }
            String totalFileName = cloudSaveFileName + "_" + SaveGameManager.getSavedSize() / 1024 + "KB";
            log("FederationWorker: putSaveGameToCloud. Starting to upload Cloud save with name " + totalFileName);

            checkSaveGameError(1, SaveGameManager.uploadCloudSave(totalFileName, true));
        }
        catch (Exception e) {
            e.printStackTrace();
            // Exceptions here fail the pending callback with -7 rather than 4001.
            failPendingCallback(-7);
        }
    }

    /**
     * Returns true when the caller must stop because the pending callback has been resolved:
     * status -10 answers it with null data, any other non-zero status fails it with 4001. Status
     * 404 for request id 2 answers with null data but returns false, and 0 returns false
     * untouched.
     */
    public boolean checkSaveGameError(int requestId, int status) {
        if (status != 0) {
            log("FederationWorker: SavegameManager internal error for request type " + requestId + " with errorId " + status);

            if ((status == 404) && (requestId == 2))
            {
                log("FederationWorker: SavegameManager. TOC not found. This is not an error, it just means that there is not any Savegame yet.");

                notifyPendingCallback(null);
            }
            else {
                if (status == -10) {
                    notifyPendingCallback(null);
                }
                else
                    failPendingCallback(4001);

                return true;
            }
        }
        return false;
    }

    /**
     * Queued as KEY_VALUE with a generated tag and sent as a key/value pair.
     */
    public final String sendLogRequest(String tag, String reason, String stateKey, ResultCallback callback)
    {
        try {
            checkPermissions(901);
            tag = enqueueRequestNow(RequestTypes.KEY_VALUE, null, callback);

            RmsStore.sendKeyValue(reason, stateKey, tag);
        }
        catch (Exception e) {
            tag = reportError(e, callback);
        }
        return tag;
    }

    /**
     * Queued as LIST_UPDATE with a generated tag; key and value go to RmsStore.postList in that
     * order.
     */
    public final String sendUpdateRequest(String tag, String key, String value, ResultCallback results)
    {
        try
        {
            checkPermissions(901);

            tag = enqueueRequestNow(RequestTypes.LIST_UPDATE, null, results);
            RmsStore.postList(key, value, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    public final String sendPushNotification(String tag, String receiver, String messageType, String sender, String subject, String friendTarget, String titleLoc, String bodyLoc, int mediaType, long expiry, String[] params, ResultCallback results)
    {
        // The rate-limit options are fixed strings appended after the caller's parameters.
        String[] addOpts = { "message_label", messageType, "rate_limit_count", "50", "rate_limit_duration", "86400000" };

        // The first 8 entries of params are followed by the 6 label options
        String[] newParams = new String[14];
        // params needs at least 8 entries or the copy throws; anything after the eighth is
        // dropped.
        System.arraycopy(params, 0, newParams, 0, 8);
        System.arraycopy(addOpts, 0, newParams, 8, 6);

        return sendFriendMessage(null, receiver, messageType, sender, subject, friendTarget, titleLoc, bodyLoc, newParams, results);
    }

    /**
     * Uses the localized parameter set only when both titleLoc and bodyLoc are non-empty, then
     * appends extraParams, e.g. 6 generic plus 14 extras gives 20 entries; a null sender becomes
     * the current credential id, and the built filter is sent through sendMessageRequest.
     */
    private String sendFriendMessage(String tag, String receiver, String type, String sender, String subject, String friendTarget, String titleLoc, String bodyLoc, String[] extraParams, ResultCallback responses)
    {
        String requestTag;
        try
        {
            if (sender == null) sender = getCredentialId();

            String[] paramsGeneric = { "type", type, "subject", subject, "receive", "user" };

            String[] paramsLocalized = { "type", type, "subject", subject, "receive", "user", "title_loc", titleLoc, "body_loc", bodyLoc };

            String[] params = (isEmpty(titleLoc) || isEmpty(bodyLoc)) ? paramsGeneric : paramsLocalized;

            if (!isEmpty(extraParams)) {
                String[] newParams = new String[params.length + extraParams.length];
                int i = 0;
                for (int k = 0; k < params.length; k++) {
                    newParams[k] = params[k];
                    i = k + 1;
                }
                for (int j = 0; (j < extraParams.length) && (i < newParams.length); j++)
                {
                    newParams[i] = extraParams[j];
                    i++;
                }
                params = newParams;
            }

            String filter = RmsStore.buildMessageFilter("Friend", friendTarget, null, null, null, null, null, params);

            requestTag = sendMessageRequest(tag, receiver, sender, filter, null, null, null, responses);
        }
        catch (Exception e) {
            // Reported without a callback, so the caller only sees the null tag.
            reportError(e, null);
            requestTag = null;
        }
        return requestTag;
    }

    /**
     * The tags are joined with commas and posted as the list contents under value; the entry
     * always gets a generated tag.
     */
    public final String sendBatchRequest(String tag, String value, String[] tags, ResultCallback results)
    {
        try
        {
            checkPermissions(901);

            tag = enqueueRequestNow(RequestTypes.BATCH, null, results);
            String addressees = joinWithComma(tags);
            RmsStore.postList(value, addressees, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /**
     * Maps onto sendTemplatedMessage as: recipient to to, messageType to from, "me" as addressee,
     * title as salutation, definition as conditions and description as tags.
     */
    public final String postScore(String tag, String recipient, String messageType, String title, String body, String definition, String[] description, ResultCallback responses)
    {
        return sendTemplatedMessage(null, recipient, messageType, "me", title, null, definition, null, null, null, description, responses);
    }

    public final String getUserId()
    {
        return getCredentialId();
    }

    /** The id of the federation session, or -1 when none is open. */
    public final long getSessionId()
    {
        // The mask turns the signed hash into an unsigned 32-bit value, e.g. a hash of -1 becomes
        // 4294967295.
        return RmsStore.isLoggedIn() ? (long)getCredentialId().hashCode() & 0xffffffffL : -1L;
    }

    /** The kind of account the player is signed in with, such as "anonymous" or "facebook". */
    public final String getStatus()
    {
        return this.credentialType;
    }

    /**
     * Only stores the flag in connected.
     */
    public final void setActivated(boolean activated)
    {
        this.connected = activated;
    }

    /** Ends an unlink round: the count of unlinks still running is back to zero. */
    public final void finishUnlink(int remaining)
    {
        log("FederationWorker: all unlink requests finished");
        // retryCount takes whatever count is passed in.
        this.retryCount = remaining;
    }

    /** After initialisation the Pandora URL is known, so the environment is picked from it. */
    public static void onInitializeResponse()
    {
        selectEnvironment();
    }

    /** Stores a JSON value under the key in the player's cloud storage. */
    public final String saveCloudData(String json, String key, ResultCallback results)
    {
        // The JSON becomes the value of a LIST_UPDATE under key, with a generated tag.
        return sendUpdateRequest(null, key, json, results);
    }

    /** Reads a text asset, such as the update messages, from the player's cloud storage. */
    public final String getAsset(String tag, String name, ResultCallback results)
    {
        return sendSetRequest(tag, name, results);
    }

    /**
     * Only credentials is forwarded, as the profile name; fields is not sent.
     */
    public final String getPublicProfiles(String tag, String credentials, String fields, ResultCallback results)
    {
        return sendProfileRequest(tag, credentials, results);
    }

    /**
     * Shares the PROFILE queue type with sendProfileRequest but keeps the caller's tag when one is
     * given.
     */
    public final String deleteFriend(String tag, String credential, ResultCallback results)
    {
        try
        {
            checkPermissions(801);

            tag = enqueueRequestNow(RequestTypes.PROFILE, tag, results);
            RmsStore.deleteFriend(credential, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /** Looks up the data centres of the player's country and switches to the preferred one. */
    public final void fetchDatacenterList(ResultCallback callback)
    {
        // Not tracked in pendingRequests: the reply goes straight to a DataCenterListHandler that
        // wraps a RefreshDatacenterCallback.
        RmsStore.request("dcm", getCountry(), new DataCenterListHandler(new RefreshDatacenterCallback(this, callback), null));
    }

    public final void putSaveGame(byte[][] saveGameFiles, String cloudSaveFileName, ResultCallback callback)
    {
        putSaveGameToCloud(saveGameFiles, cloudSaveFileName, callback);
    }

    /** Deletes a message from the player's inbox. */
    public final String deleteMessage(String tag, String messageId, ResultCallback results)
    {
        // Queued under MESSAGES with the caller's tag if given, otherwise a generated one.
        try
        {
            checkPermissions(700);

            tag = enqueueRequestNow(RequestTypes.MESSAGES, tag, results);
            RmsStore.deleteMessage(messageId, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }

    /** A message to a player's inbox whose body is bodyJson (its messageType names the kind, e.g. visit). */
    public final String sendInboxMessage(String tag, String toCredential, String bodyJson, ResultCallback results)
    {
        // Queued under MESSAGES; the body is passed through as JSON text to the given credential.
        try
        {
            checkPermissions(700);

            tag = enqueueRequestNow(RequestTypes.MESSAGES, tag, results);
            RmsStore.sendInboxMessage(toCredential, bodyJson, tag);
        }
        catch (Exception e) {
            tag = reportError(e, results);
        }
        return tag;
    }
}
