/*
 * Keeps the game's online state in static fields. Small holder objects are saved as JSON strings
 * in SharedPreferences, and the player's social record (userData) is written with the rest of the
 * save through RmsManager. Instance() must run first: it creates the federation, Facebook and ads
 * workers once and loads the holders. Most entry points check isOnlineEnabled() or isConnected(),
 * then either call a worker with a callback object that carries the chain on, or answer the caller
 * with status 1002. periodicRefresh(), run every frame, drives the workers, the purchase state
 * machine, the queued cloud-save action and a five-minute inbox refresh. Requests made while
 * offline wait in pendingProfileUpdate or queuedAction and are replayed once connected.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ConflictLayer;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;
import com.solsatra.facebook.FacebookWorker;
import com.solsatra.federation.FederationWorker;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.HttpResponse;
import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.android2d.popups.ErrorLog;
import com.solsatra.net.OnlineUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's online hub: online and federation state, the player's social save (userData), the
 * standard profile, Facebook login and logout, friends, inbox and gifts, leaderboards, visits,
 * cloud save and conflicts, ban data, ads and tracking hooks. It starts the online workers
 * (OnlineManager, FederationWorker, FacebookWorker) and chains the callbacks of this package.
 * getInstance() returns the player's social save, which also keeps the offer and purchase records.
 */
public final class DmkOnline
{
    // ---------------------------------------------------------------- small persisted holders

    /** Ban and update state, kept across runs (Banning reads and writes it). */
    public static final class BanningData
    {
        /**
         * save() and load() find the persisted values through getFields(), so only public instance
         * fields of a holder are stored. load() restores only boolean, int, long and JSONObject
         * fields; any other type is written but left alone on reading.
         */
        public boolean versionBanned;
        public boolean userBanned;
        public boolean fullPermissionRemoved;
        public boolean updateOptional;
        public boolean updateWithWifi;
    }

    /** Online-related settings of the player. */
    public static final class OnlineProfile
    {
        /**
         * load() reads this field back by taking its stored value as a string and parsing it into
         * a new JSONObject, so the instance held here is replaced rather than updated.
         */
        public JSONObject json = new JSONObject();
        public boolean firstLoginDone;
        public int facebookPromptCount;
        public boolean connectedToFacebook;
        /**
         * The initializer is the value on a first run, and also whenever the stored JSON has no
         * key of this name, because load() skips absent names.
         */
        public boolean cloudSaveEnabled = true;
        /**
         * Set and saved at once by requestCloudSavegame(), before the cloud save is even
         * requested.
         */
        public boolean cloudSaveChecked;
    }

    /** Facebook reward and pending-reward flags. */
    public static final class SocialData
    {
        public boolean facebookRewardGiven;
        public boolean rewardPending;
        /**
         * Set by applyConflictData() when the conflict layer opens; cleared and saved by
         * applyConflictAction(). applyConflictData() does not save it itself.
         */
        public boolean cloudConflictPending;
    }

    /**
     * Stored under the key "settings". saveSettings() also writes the whole game save, while
     * setSyncEnabled() and the rewarded-video handler store only this holder.
     */
    public static final class Settings
    {
        public boolean trackedFedServices;
        /**
         * Set to true and stored by the rewarded-video success handler in playVideoAd(), before
         * the profile refresh that applies the reward.
         */
        public boolean adsRewarded;
        /**
         * Only half of the sync switch: isSyncEnabled() also requires userData.autoSync, so sync
         * runs only when both are true.
         */
        public boolean syncEnabled = true;
        public boolean soundEnabled = true;
    }

    /** Account switch / logout state that has to survive a restart. */
    public static final class Session
    {
        /**
         * Read by commitSession(), which clears it and stores the cleared value before it starts
         * the Facebook login.
         */
        public boolean forceSwitch;
        public boolean logoutPending;
        public int restoreMode;
        /**
         * Stored as an int but handed out by getSaveCount() as a short. Values above 32767 wrap
         * when narrowed, for example 32768 becomes -32768.
         */
        public int saveCount;
        /**
         * addSaveGameTime() and setSaveGameTime() change only memory; the value reaches
         * SharedPreferences at the next saveSession(), for example from commitSaveCount() or
         * setRestoreMode().
         */
        public long saveGameTime;
    }

    /**
     * Holds whether the overlay is open. refreshOverlay() passes overlayOpen to every registered
     * flag listener.
     */
    public static final class OverlayState
    {
        public boolean overlayOpen;
    }

    /** Purchase tracking handed to the ad/tracking manager; ready once the store feed is loaded. */
    public static final class Tracker
    {
        /**
         * Starts false, so any purchase tracked before onFeedReady() is only logged and never
         * reaches AdManager.
         */
        public boolean ready;

        public final void onFeedReady()
        {
            ready = true;
        }

        public final void onFeedUnavailable()
        {
            ready = false;
        }

        /**
         * Always logs the item's type. It forwards the purchase, marked as paid, only when the
         * feed is ready and AdManager exists and is initialized; otherwise the event is dropped,
         * not queued.
         */
        public final void trackPaid(ShopItem item)
        {
            Log2.reservedLog("DMKOnline: paid item " + item.type);
            if (ready && AdManager.getInstance() != null && AdManager.isInitialized())
                AdManager.trackPurchase(item.type, true);
        }

        /**
         * Same gating as trackPaid(), but reports the purchase to AdManager with the paid flag
         * false.
         */
        public final void trackFree(ShopItem item)
        {
            Log2.reservedLog("DMKOnline: free item " + item.type);
            if (ready && AdManager.getInstance() != null && AdManager.isInitialized())
                AdManager.trackPurchase(item.type, false);
        }
    }

    // ---------------------------------------------------------------- state

    public static boolean enabled = true;
    /**
     * Set only by initialize(). Until it is set, periodicRefresh() never starts the five-minute
     * inbox and Facebook refresh.
     */
    public static boolean onlineReady = false;
    /**
     * Set by loadSavegame() and cleared by logoutFacebook(). isLoggedIn() also requires the
     * Facebook worker to be ready, so this flag alone does not count as logged in.
     */
    public static boolean loggedIn = false;
    /**
     * Set by login(). It is cleared by onAccountReady(), onFacebookLogin(), resumeAfterLogin() and
     * goToNextState(); while it is set, getSocialState() returns 1.
     */
    public static boolean loginInProgress = false;
    /**
     * Guards loadFriendsData() against overlapping requests; only finishFriendsLoad() clears it.
     */
    public static boolean friendsLoading = false;
    public static boolean comeFromSocialButton = false;
    public static int friendsListReason = 0;
    public static boolean importPending = false;
    /**
     * Cleared by applyConflictAction(). onBackPressed() closes the conflict layer only while it is
     * set and the layer has a player name.
     */
    public static boolean conflictOpen = false;
    public static boolean conflictCheckEnabled = true;
    public static boolean standardProfileLoaded = false;
    public static boolean pendingSaveCheck = false;
    /** A profile refresh asked for while offline (the caller, or a marker); run once connected. */
    public static Object pendingProfileUpdate = null;
    /**
     * Cache of the federation credential id. getCredential() fills it lazily, initCredentials()
     * resets and re-reads it, and onAccountReady() replaces it after a login.
     */
    public static String credential = null;
    public static JSONObject accountInfo = null;
    public static JSONObject standardProfile = new JSONObject();

    /** The player's social save; also getInstance(), getInbox(), getMilestones(). */
    public static MilestoneList userData = new MilestoneList();
    public static PlayerProgress playerProgress = new PlayerProgress();
    /**
     * Vector returned by both getPopUps() and getFriendList(); logoutFacebook() empties it in
     * place, so holders of the reference see it emptied.
     */
    public static Vector showableFriends = new Vector();
    /**
     * Snapshot of the local progress taken when each upload starts in putSaveGameToCloud2().
     */
    public static ConflictData lastSavegame = null;

    /** Answer of a cloud load when the player never saved to the cloud (compared by reference). */
    public static final Object neverSaved = new Object();
    /**
     * Refers to the same object as neverSaved, so a reference comparison against either name gives
     * the same result.
     */
    public static final Object noSaveGameValue = neverSaved;

    public static com.solsatra.android.GAND.city.CityManager incomingCity = null;
    public static com.solsatra.android.GAND.city.CityManager homeCity = null;
    /**
     * Cleared by refreshState() together with the conflict layer's shared record.
     */
    public static com.solsatra.android.GAND.city.CityManager activeRecord = null;

    /** Minutes of play between two automatic cloud saves. */
    public static long saveGameInterval = 30;

    /**
     * federationWorker and federation always refer to the same object; createWorkers() copies both
     * from OnlineManager.federationWorker.
     */
    public static FederationWorker federationWorker = null;
    public static FederationWorker federation = null;
    public static FacebookWorker facebookWorker = null;

    private static BanningData banningData = new BanningData();
    private static OnlineProfile profile = new OnlineProfile();
    private static SocialData socialData = new SocialData();
    private static Settings settings = new Settings();
    private static Session session = new Session();
    private static OverlayState overlayState = new OverlayState();
    private static Tracker tracker = new Tracker();

    private static boolean paused = false;
    private static boolean federationActive = false;
    /**
     * Set by putSaveGameToCloud2() and loadFromCloud(), and cleared here only through
     * setSavingInProgress(). While it is set, handleAction() queues, processQueue() waits, and new
     * uploads are refused.
     */
    private static boolean savingInProgress = false;
    private static boolean friendsLoaded = false;
    private static boolean accountLoaded = false;
    private static boolean profileUpdated = false;
    /**
     * Once-guard for Instance(); it is never reset, so the workers and holders are set up once per
     * process.
     */
    private static boolean stored = false;
    private static String accountName = null;
    private static int progressStep = 0;
    /**
     * Starts at 0, so the first periodicRefresh() after initialize() refreshes at once: now minus
     * 0 is far above the interval.
     */
    private static long lastRefreshTime = 0;
    /**
     * Worker timeout saved just before a friend import doubles it. While it is 0, no import has
     * run and setRequestTimeout() changes nothing.
     */
    private static long normalTimeout = 0;
    /**
     * A single slot: a later queueAction() or deferred handleAction() overwrites an action that
     * has not yet run.
     */
    private static Integer queuedAction = ActionCodes.CODE_NONE;
    private static Vector flagListeners = new Vector();

    private static final String PREFS = "dmk_online";
    private static final int VISIT_REWARD = 10;
    /**
     * 5 * 60 * 1000 = 300000 ms, the wall-clock gap between two inbox refreshes in
     * periodicRefresh().
     */
    private static final long REFRESH_INTERVAL = 5 * 60 * 1000L;

    /**
     * All members are static; the class is never instantiated.
     */
    private DmkOnline()
    {
    }

    /**
     * Returns the same object as getUserData(), getInbox(), getMilestones() and the other
     * accessors. onSavegameRestored() replaces userData, so a reference fetched earlier then
     * points at the old record.
     */
    public static MilestoneList getInstance()
    {
        return userData;
    }

    /** Loads the persisted online state and creates the online workers, once; the game calls it before the first online use. */
    public static void Instance()
    {
        if (!stored)
        {
            // stored is set before any work, so a call that comes back in here while the workers
            // are being created returns at once.
            stored = true;
            createWorkers();
            // Connects the federation whenever the online mode comes on (or the network comes back).
            OnlineManager.addConnectionListener(new ConnectivityListener());
            // The holders are loaded after the workers exist. For any key that was never stored,
            // the holder keeps its field initializers.
            load(banningData, "banning");
            load(profile, "profile");
            load(socialData, "social");
            load(settings, "settings");
            load(session, "session");
        }
    }

    // ---------------------------------------------------------------- persistence of the holders

    private static SharedPreferences prefs()
    {
        // Returns null until GLLib.context is set; save() and load() then return without doing
        // anything.
        return GLLib.context == null ? null : GLLib.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(Object holder, String key)
    {
        SharedPreferences p = prefs();
        if (p == null)
            return;
        try
        {
            JSONObject o = new JSONObject();
            // Each public field goes in under its own name as a boxed value. apply() writes in the
            // background, and any exception is printed and swallowed, leaving the previously
            // stored string in place.
            for (Field f : holder.getClass().getFields())
                o.put(f.getName(), f.get(holder));
            p.edit().putString(key, o.toString()).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fields are set one by one, so an exception partway through, such as a stored value of the
     * wrong type, leaves earlier fields restored and the later ones unchanged.
     */
    private static void load(Object holder, String key)
    {
        SharedPreferences p = prefs();
        String s = p == null ? null : p.getString(key, null);
        if (s == null)
            return;
        try
        {
            JSONObject o = new JSONObject(s);
            for (Field f : holder.getClass().getFields())
            {
                // Absent names are skipped so that new fields keep their initializers when read
                // from an older stored string.
                if (!o.has(f.getName()))
                    continue;
                Class t = f.getType();
                if (t == boolean.class)
                    f.setBoolean(holder, o.getBoolean(f.getName()));
                else if (t == int.class)
                    f.setInt(holder, o.getInt(f.getName()));
                else if (t == long.class)
                    f.setLong(holder, o.getLong(f.getName()));
                else if (t == JSONObject.class)
                    f.set(holder, new JSONObject(o.getString(f.getName())));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static BanningData getBanningData()
    {
        return banningData;
    }

    public static void saveBanningData()
    {
        save(banningData, "banning");
    }

    public static OnlineProfile getProfile()
    {
        return profile;
    }

    public static void saveProfile()
    {
        save(profile, "profile");
    }

    public static SocialData getSocialData()
    {
        return socialData;
    }

    public static void saveSocialData()
    {
        save(socialData, "social");
    }

    public static Settings getSettings()
    {
        return settings;
    }

    public static void saveSettings()
    {
        save(settings, "settings");
        // Unlike the other holder savers, this one also writes the whole game save through
        // RmsManager.
        RmsManager.saveAll();
    }

    public static Session getSession()
    {
        return session;
    }

    public static void saveSession()
    {
        save(session, "session");
    }

    public static void commitSession()
    {
        // The session is saved before the flag is checked, and saved again once the flag is
        // cleared. A restart while the forced login is still running therefore does not find
        // forceSwitch set.
        saveSession();
        if (session.forceSwitch)
        {
            session.forceSwitch = false;
            saveSession();
            // The same default callback that login() builds when it is called with null.
            login(new FacebookLoginCallback2((byte)4));
        }
    }

    public static void resetSession()
    {
        // Replaces the holder object, so a Session obtained earlier from getSession() no longer
        // reaches the stored state.
        session = new Session();
        saveSession();
    }

    public static OverlayState getOverlayState()
    {
        return overlayState;
    }

    public static Tracker getTracker()
    {
        return tracker;
    }

    /** Saves the social save (userData) with the rest of the game. */
    public static void saveUserData()
    {
        // Same call as saveData(), saveState() and persistInventory(): every save file is written,
        // not just the social record.
        RmsManager.saveAll();
    }

    public static void saveData()
    {
        RmsManager.saveAll();
    }

    public static void saveState()
    {
        RmsManager.saveAll();
    }

    /** Saves the social file alone (the push settings kept in userData), so a reset's files stay deleted. */
    public static void saveMilestoneList()
    {
        RmsManager.saveMask(8);
    }

    public static void persistInventory()
    {
        RmsManager.saveAll();
    }

    public static void saveLocally(InboxMessage request)
    {
        Log2.reservedLog("DMKOnline: storing customer care savegame request locally: " + request);
        // indexOf() compares with equals(), so storing the same request again does not add a
        // second entry; the full save is still written.
        if (userData.messages.indexOf(request) == -1)
            userData.messages.addElement(request);
        RmsManager.saveAll();
    }

    public static MilestoneList getUserData()
    {
        return userData;
    }

    public static MilestoneList getMilestones()
    {
        return userData;
    }

    public static MilestoneList getMilestoneList()
    {
        return userData;
    }

    public static MilestoneList getInbox()
    {
        return userData;
    }

    public static MilestoneList getSavedInventory()
    {
        return userData;
    }

    public static PlayerProgress getPlayerProgress()
    {
        return playerProgress;
    }

    /** The ad network credits a watched video's reward in the standard profile's inventory (ads_Reward_Gem, ads_Reward_Magic). */
    public static PlayerProgress getAdRewardProgress()
    {
        return playerProgress;
    }

    // ---------------------------------------------------------------- online / federation state

    public static boolean isOnlineEnabled()
    {
        // Both switches must be on. setEnabled() sets the two together, but OnlineManager's own
        // value can also turn the result off.
        return enabled && OnlineManager.isOnlineEnabled();
    }

    public static boolean isOnline()
    {
        return isOnlineEnabled();
    }

    public static boolean isAvailable()
    {
        return isOnlineEnabled();
    }

    public static boolean isNetworkAvailable()
    {
        return OnlineUtils.isNetworkConnected();
    }

    public static boolean isNetworkConnected()
    {
        return OnlineUtils.isNetworkConnected();
    }

    public static boolean hasConnection()
    {
        return OnlineUtils.isNetworkConnected();
    }

    public static boolean isFederationReady()
    {
        return OnlineManager.isFederationReady();
    }

    public static boolean isFederationConnected()
    {
        // Stricter than isFederationReady(): it also needs federationActive, which reconnect()
        // clears and only setFederationActive() sets again.
        return federationActive && OnlineManager.isFederationReady();
    }

    public static boolean isConnected()
    {
        // The gate that most requests in this class check; it requires the online switch on and
        // the federation ready.
        return isOnlineEnabled() && isFederationReady();
    }

    /** True once the standard profile was refreshed and written back in this run. */
    public static boolean isFederationReady2()
    {
        return profileUpdated;
    }

    public static void setProfileUpdated(boolean updated)
    {
        profileUpdated = updated;
    }

    public static void skipProfileRefresh()
    {
        profileUpdated = true;
    }

    public static boolean isLoggedIn()
    {
        return loggedIn && OnlineManager.isFacebookReady();
    }

    public static boolean isSignedIn()
    {
        return isConnected();
    }

    public static boolean isFacebookReady()
    {
        return OnlineManager.isFacebookReady();
    }

    public static boolean isFacebookLinked()
    {
        return userData.linkedAccount;
    }

    public static boolean isCRMManagerReady()
    {
        return OnlineManager.isCrmReady();
    }

    public static boolean isPaused()
    {
        return paused;
    }

    public static boolean hasNetworkTime()
    {
        // True only once the progress counters hold a positive server time; zero and negative
        // values count as no server time.
        return userData.progressCounters.serverTime > 0;
    }

    /** 0 = offline, 1 = anonymous (federation only), 2 = logged in with Facebook. */
    public static int getConnectionState()
    {
        // For example, online on and federation ready but Facebook not ready gives 1; the online
        // switch off gives 0 whatever the login state.
        if (!isOnlineEnabled() || !isFederationReady())
            return 0;
        return isLoggedIn() ? 2 : 1;
    }

    /** 0 = not logged in, 1 = logging in or loading friends, 2 = logged in. */
    public static int getSocialState()
    {
        // The in-progress check comes first, so a player who is already logged in but refreshing
        // friends is reported as 1, not 2.
        if (loginInProgress || friendsLoading)
            return 1;
        return isLoggedIn() ? 2 : 0;
    }

    public static String getCredential()
    {
        // When the worker has no credential yet, null is returned and cached, so the next call
        // asks the worker again.
        if (credential == null && OnlineManager.federationWorker != null)
            credential = OnlineManager.federationWorker.getCredentialId();
        return credential;
    }

    public static String getDeviceAnonymousAccount()
    {
        return OnlineUtils.getAnonymousAccount();
    }

    public static String getUserName()
    {
        // The Facebook name is used only while logged in and present; otherwise the stored social
        // token, or "" when that is null.
        if (isLoggedIn() && FacebookWorker.getUserName() != null)
            return FacebookWorker.getUserName();
        return userData.socialToken == null ? "" : userData.socialToken;
    }

    public static String getGuestName()
    {
        String c = getCredential();
        if (c == null)
            return "Guest";
        // Everything after the first colon, cut to six characters. For example
        // "anonymous:ab12cd34ef" gives "Guest-ab12cd" and "abc" gives "Guest-abc"; no credential
        // at all gives "Guest".
        int i = c.indexOf(':');
        String id = i >= 0 ? c.substring(i + 1) : c;
        return "Guest-" + (id.length() > 6 ? id.substring(0, 6) : id);
    }

    public static void setAccountName(String name)
    {
        accountName = name;
    }

    public static void setAccountLoaded(boolean loaded)
    {
        accountLoaded = loaded;
    }

    /** The online switch; the social record keeps it (its first field), so it holds across restarts. */
    public static void setEnabled(boolean on)
    {
        enabled = on;
        OnlineManager.enabled = on;
        // userData.unlocked is changed only in memory; it persists with the next full save, and
        // periodicRefresh() reads it back after the social record loads.
        userData.unlocked = on;
    }

    public static void toggleOnline()
    {
        setEnabled(!enabled);
    }

    public static void setFederationActive(boolean active)
    {
        federationActive = active;
    }

    public static void setSavingInProgress(boolean saving)
    {
        savingInProgress = saving;
    }

    public static void setFriendsLoaded(boolean loaded)
    {
        friendsLoaded = loaded;
    }

    public static void setProgressStep(int step)
    {
        progressStep = step;
    }

    public static void setRestoreMode(int mode)
    {
        session.restoreMode = mode;
        // Unlike the other session setters, this one stores the session at once.
        saveSession();
    }

    /** The friend import is over: the federation requests get their normal timeout back. */
    public static void setRequestTimeout(int requestId)
    {
        // Restores the timeout that importFriendsToOsiris() saved before doubling it; it does
        // nothing while no import has recorded a value.
        if (OnlineManager.federationWorker != null && normalTimeout > 0)
            OnlineManager.federationWorker.setTimeout(normalTimeout);
    }

    public static void setSoundEnabled(boolean on)
    {
        settings.soundEnabled = on;
    }

    public static boolean isSyncEnabled()
    {
        return settings.syncEnabled && userData.autoSync;
    }

    public static void setSyncEnabled(boolean on)
    {
        settings.syncEnabled = on;
        // Stores only the settings holder, unlike saveSettings(), which also writes the game save.
        save(settings, "settings");
    }

    // ---------------------------------------------------------------- start-up and connection

    /** Reads the saved credentials; the workers are created on the first connection. */
    public static void initCredentials()
    {
        Instance();
        // The cache is cleared first, so a worker with no credential leaves it null rather than
        // holding an old id.
        credential = null;
        if (OnlineManager.federationWorker != null)
            credential = OnlineManager.federationWorker.getCredentialId();
    }

    /**
     * Safe to call repeatedly: workers that already exist in OnlineManager are reused, and this
     * class's worker fields always mirror them. Missing Facebook app properties become empty
     * strings. RmsStore.listener gets a new object on every call, while the popup listener is set
     * only if none is present.
     */
    private static void createWorkers()
    {
        if (OnlineManager.federationWorker == null)
            OnlineManager.federationWorker = new FederationWorker();
        federationWorker = OnlineManager.federationWorker;
        federation = federationWorker;
        if (OnlineManager.facebookWorker == null)
        {
            String appId = GLLib.getAppProperty("Facebook-AppId");
            String secret = GLLib.getAppProperty("Facebook-Secret");
            OnlineManager.facebookWorker = new FacebookWorker(appId == null ? "" : appId, secret == null ? "" : secret);
        }
        facebookWorker = OnlineManager.facebookWorker;
        if (OnlineManager.glAdsWorker == null)
        {
            OnlineManager.glAdsWorker = new com.solsatra.ads.AdsWorker();
            OnlineManager.glAdsWorker.initialized = true;
        }
        // Every federation reply goes through the game's ban and version checks first.
        RmsStore.listener = new com.solsatra.gllib.stream.ResponseCallback()
        {
            public void onResult(HttpResponse r)
            {
                com.solsatra.android.GAND.events.GameEvents.onFederationRequestCompleted(r);
            }
        };
        if (OnlineManager.federationWorker.popUpListener == null)
            OnlineManager.federationWorker.popUpListener = new CrmPopUpListener();
    }

    /** Anonymous connection to the federation at start (fullSetup) or after a connection loss. */
    public static void connectFederation(boolean fullSetup)
    {
        loadFriendsFromOsiris(fullSetup, null);
    }

    /** Starts the anonymous federation connection; callback gets the result. */
    public static void loadFriendsFromOsiris(boolean fullSetup, ResultCallback callback)
    {
        Instance();
        createWorkers();
        // With the online switch off, nothing connects; the caller, if any, gets status 1002 and
        // the chain stops here.
        if (!isOnlineEnabled())
        {
            if (callback != null)
                callback.onStatus(1002);
            return;
        }
        Log2.reservedLog("DMKOnline: connecting to Federation (anonymous). Full setup: " + fullSetup);
        // FederationConnectCallback gets both the caller's callback and fullSetup, and carries the
        // chain on once the connection answers.
        OnlineManager.federationWorker.connectWithLocale(new FederationConnectCallback(callback, fullSetup));
    }

    public static void reconnect()
    {
        // Cleared first, so isFederationConnected() stays false until the new connection sets the
        // flag again.
        federationActive = false;
        connectFederation(false);
    }

    public static void connect(int reason, ResultCallback callback)
    {
        friendsListReason = reason;
        // An existing connection skips straight to the account read; otherwise the anonymous
        // connection is made first and the callback waits for it.
        if (isFederationReady())
            onConnectionReady(callback);
        else
            loadFriendsFromOsiris(false, callback);
    }

    /** The anonymous connection is up: restore notifications, start the popups, load the profile. */
    public static void onFederationReady()
    {
        createWorkers();
        // Popups are set up only once per worker, so a reconnect does not set them up a second
        // time.
        if (!OnlineManager.federationWorker.isPopUpsInitialized())
            OnlineManager.federationWorker.initPopUps(new CrmPopUpListener());
        OnlineManager.federationWorker.initStandardProfile(null, new StandardProfileRefresher(null));
    }

    public static void onConnectionReady(ResultCallback callback)
    {
        OnlineManager.federationWorker.requestMe(null, new AccountInfoUpdateCallback(callback));
        // The account request is sent before any profile refresh asked for while offline is
        // replayed.
        if (pendingProfileUpdate != null)
            runPendingProfileUpdate();
    }

    /** First in-game frame with the federation ready: refresh everything once. */
    public static void initialize()
    {
        // onlineReady is set first, which also enables the periodic refresh in periodicRefresh();
        // the refreshes below run without checking the connection themselves.
        onlineReady = true;
        refreshStandardProfile(null);
        refreshInbox();
        // Both result paths of the time exchange lead into a daily-reward check.
        OnlineManager.federationWorker.exchangeTime(new ResourceTimerCallback(new DailyRewardCheckCallback(), new DailyRewardCheckCallback()));
        if (isLoggedIn())
            refreshFriends();
    }

    public static void onAppStart()
    {
        Instance();
        OnlineManager.onAppStart();
    }

    public static void onPause()
    {
        paused = true;
        OnlineManager.onPause();
    }

    public static void onResume()
    {
        paused = false;
        OnlineManager.onResume();
    }

    /** Called every frame by the game loop: runs the workers, the purchase state machine and the periodic refreshes. */
    public static void periodicRefresh()
    {
        // The social record was read (each start turns the online mode off): its switch comes back.
        if (MilestoneList.loadRequested)
        {
            // The flag is consumed once. Online comes back on only if the stored record's switch
            // is true; a stored false leaves it off.
            MilestoneList.loadRequested = false;
            if (userData.unlocked)
                setEnabled(true);
        }
        // Order matters: the workers are updated before the purchase state machine and the queued
        // action read their state.
        OnlineManager.update3();
        IapStateMachine.getInstance().processState();
        processQueue();
        long now = System.currentTimeMillis();
        // For example, with lastRefreshTime at 0 the first eligible frame refreshes, and the next
        // refresh needs more than 300000 ms of wall-clock time after that.
        if (onlineReady && isConnected() && now - lastRefreshTime > REFRESH_INTERVAL)
        {
            lastRefreshTime = now;
            refreshInbox();
            if (isLoggedIn())
                OnlineManager.facebookWorker.loadDataWithCallbacks(new RefreshAllFacebookDataCallback(new FacebookRefreshListener()), new PlayingFriendsLoadCallback());
        }
    }

    public static void onFederationResponse(HttpResponse response)
    {
        OnlineManager.onFederationResponse(response);
    }

    public static void onBackPressed()
    {
        if (ConflictLayer.hasPlayerName() && conflictOpen)
            ConflictLayer.close();
    }

    // ---------------------------------------------------------------- actions queue (sync)

    public static void queueAction(Integer action)
    {
        // Stores the action without running it; processQueue() runs it later once connected and no
        // save is in progress.
        queuedAction = action;
    }

    public static void sendAction(Integer action)
    {
        handleAction(action);
    }

    public static void performAction(Integer action)
    {
        handleAction(action);
    }

    public static void syncWithCode(Integer action)
    {
        handleAction(action);
    }

    public static void processQueue()
    {
        if (queuedAction != ActionCodes.CODE_NONE && !savingInProgress && isConnected())
        {
            Integer a = queuedAction;
            // The slot is cleared before the action runs, so if handleAction() defers it again the
            // slot holds it once more instead of losing it.
            queuedAction = ActionCodes.CODE_NONE;
            handleAction(a);
        }
    }

    public static void processSocialQueue()
    {
        processQueue();
    }

    public static void clearPending()
    {
        queuedAction = ActionCodes.CODE_NONE;
    }

    /** Runs a cloud save action: upload now (REMOTE, LOCAL, SKIP, RETRY) or nothing. */
    public static void handleAction(Integer action)
    {
        // NONE, DONE and ERROR never start an upload from here. prepareCustomerCare() passes DONE
        // straight to putSaveGameToCloud2(), which bypasses this check.
        if (action == ActionCodes.CODE_NONE || action == ActionCodes.CODE_DONE || action == ActionCodes.CODE_ERROR)
            return;
        if (!isConnected() || savingInProgress)
        {
            // Deferred actions overwrite whatever is queued; processQueue() picks them up in a
            // later frame.
            queuedAction = action;
            return;
        }
        putSaveGameToCloud2(action, null);
    }

    public static void sync()
    {
        handleAction(ActionCodes.CODE_REMOTE);
    }

    public static void syncProfile()
    {
        refreshStandardProfile(null);
    }

    public static void syncRewards()
    {
        refreshStandardProfile(null);
    }

    public static void refreshProfile()
    {
        refreshStandardProfile(null);
    }

    public static void refreshAgeGate()
    {
        if (playerProgress.getCoppaInfo() != null)
            UserAge.loadFromJson(playerProgress.getCoppaInfo());
    }

    public static void refreshState()
    {
        activeRecord = null;
        ConflictLayer.clearSharedRecord();
    }

    public static void refreshOverlay()
    {
        notifyFlagListeners(overlayState.overlayOpen);
    }

    public static void addFlagListener(com.solsatra.callback.FlagCallback listener)
    {
        if (!flagListeners.contains(listener))
            flagListeners.addElement(listener);
    }

    public static void removeFlagListener(com.solsatra.callback.FlagCallback listener)
    {
        flagListeners.removeElement(listener);
    }

    private static void notifyFlagListeners(boolean flag)
    {
        for (int i = 0; i < flagListeners.size(); i++)
            ((com.solsatra.callback.FlagCallback)flagListeners.elementAt(i)).onFlag(flag);
    }

    // ---------------------------------------------------------------- standard profile

    /**
     * Refreshes the standard profile and writes the player's progress back into it. A ResultCallback
     * argument gets the answer; any other caller (a building, an action code) only triggers the
     * refresh.
     */
    public static void refreshStandardProfile(Object caller)
    {
        // Callers that are not ResultCallbacks, such as a building from reportBuilding(), get a
        // null callback and only trigger the refresh.
        ResultCallback callback = caller instanceof ResultCallback ? (ResultCallback)caller : null;
        if (!isOnlineEnabled() || !isFederationReady())
        {
            // Only the latest offline request is kept. A ResultCallback caller hears 1002 now and
            // may also be answered by the replayed refresh later; other callers leave Boolean.TRUE
            // as a plain marker.
            pendingProfileUpdate = callback == null ? Boolean.TRUE : callback;
            if (callback != null)
                callback.onStatus(1002);
            return;
        }
        OnlineManager.federationWorker.refreshStandardProfile(new StandardProfileRefresher(callback));
    }

    /** Runs a refresh that was asked for while offline. */
    public static void runPendingProfileUpdate()
    {
        Object pending = pendingProfileUpdate;
        // The request is taken out before the connection check, so if the federation is not
        // connected it is dropped rather than kept for later.
        pendingProfileUpdate = null;
        if (pending != null && isConnected())
            OnlineManager.federationWorker.refreshStandardProfile(new StandardProfileRefresher(pending instanceof ResultCallback ? (ResultCallback)pending : null));
    }

    /** The gender goes with the next profile update. */
    public static void updateGenderAndBirthdate()
    {
        // Only the gender value is set in the profile data; nothing is sent until the next profile
        // refresh.
        playerProgress.putValue("gender", UserAge.getGenderName());
    }

    public static void syncUserAge()
    {
        if (isConnected())
            refreshStandardProfile(null);
    }

    public static void clearAgeData()
    {
        try
        {
            // The local age key is removed first, and any exception there is swallowed; the
            // refresh below runs either way and reports through CoppaRemovalCallback.
            if (playerProgress.stateData != null)
                playerProgress.stateData.remove("_coppa_info");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        refreshStandardProfile(new CoppaRemovalCallback());
    }

    public static void refreshSocialProfile(ResultCallback callback)
    {
        OnlineManager.federationWorker.getProfileVisibility(null, new SocialProfileCallback(callback));
    }

    // ---------------------------------------------------------------- Facebook login / logout

    /** Facebook login from a button: connects the federation first when needed. */
    public static void login(ResultCallback callback)
    {
        // A null callback is replaced by the default login callback, so everything below may call
        // it without a check. With online off it gets status 1, not 1002.
        if (callback == null)
            callback = new FacebookLoginCallback2((byte)4);
        if (!isOnlineEnabled())
        {
            callback.onStatus(1);
            return;
        }
        loginInProgress = true;
        LoadingLayer.show(StringTable.getString(8298));
        // Without a federation connection, the anonymous connect runs first and
        // FederationInitCallback continues to the Facebook login; loginInProgress and the loading
        // layer are already set either way.
        if (!isFederationReady())
            loadFriendsFromOsiris(false, new FederationInitCallback(callback));
        else
            startFacebookLogin(callback);
    }

    public static void loginToFacebook(ResultCallback callback)
    {
        login(callback);
    }

    /** removeGift(FacebookLoginCallback2): the confirm layer's "log in" choice. */
    public static void removeGift(FacebookLoginCallback2 callback)
    {
        login(callback);
    }

    public static void startFacebookLogin(ResultCallback callback)
    {
        createWorkers();
        // Marks the flow as started from the social button; finishFriendsLoad() clears the mark
        // when the friends load ends.
        comeFromSocialButton = true;
        OnlineManager.facebookWorker.login(new FacebookLoginCallback(callback));
    }

    public static void loadFacebookData(ResultCallback callback)
    {
        OnlineManager.facebookWorker.loadDataWithCallbacks(new BasicDataLoadCallback(callback), new PlayingFriendsLoadCallback());
    }

    /** Basic Facebook data is there: link the Facebook credential to the federation account. */
    public static void continueFacebookLoad(ResultCallback callback)
    {
        String fbId = FacebookWorker.getUserId();
        // The federation credential is the Facebook id with a "facebook:" prefix, and the same
        // string goes to FacebookLinkCallback to identify the linked account.
        OnlineManager.federationWorker.connectWithDefaults(null, "facebook:" + fbId, fbId, FacebookWorker.getAccessToken(),
                new FacebookLinkCallback(callback, "facebook:" + fbId));
    }

    /** The Facebook credential is linked: read the account and go on with the login chain. */
    public static void linkAccount(boolean doSync, boolean skipSync, boolean useAlternate, ResultCallback callback)
    {
        // Both link flags are set and the profile holder stored before the account request, so
        // they are already set while the chain is still running.
        userData.isFriend = true;
        profile.connectedToFacebook = true;
        saveProfile();
        OnlineManager.federationWorker.requestMe(null,
                new AccountInfoUpdateCallback(new FacebookLoginChainCallback(callback, doSync, skipSync, useAlternate)));
    }

    /** The Facebook credential belongs to another account: show both progresses to choose. */
    public static void resolveFacebookConflict(boolean overwrite, ResultCallback callback)
    {
        String name = FacebookWorker.getUserName();
        // Reads the "_last_savegame_progression" public field of the Facebook credential's
        // account; ProgressCallback and then ConflictDataCallback turn it into conflict data for
        // applyConflictData().
        OnlineManager.federationWorker.getPublicProfiles(null, "facebook:" + FacebookWorker.getUserId(), "_last_savegame_progression",
                new ProgressCallback(name, new ConflictDataCallback(name, overwrite, callback)));
    }

    public static void applyConflictData(ConflictData remote, boolean overwrite, ResultCallback callback)
    {
        // The loading layer closes before the conflict layer opens, with the local progress on one
        // side and the remote one on the other. The pending flag is changed only in memory here.
        LoadingLayer.close();
        socialData.cloudConflictPending = true;
        ConflictLayer.open(ConflictData.fromCurrentState(), remote, new AccountSwitchCallback(callback), false,
                FacebookWorker.getUserName(), remote.ownerId, CityManager.getCurrentCity(), true, true);
    }

    /** After the account switch: link the previous (device) account into the Facebook one. */
    public static void connectFacebook(boolean keepLocal, String previousId, String previousPassword, ResultCallback callback)
    {
        // Connects with the previous device account's id and password; AccountLinkCallback
        // receives the inverse of keepLocal.
        OnlineManager.federationWorker.connectWithDefaults(null, "anonymous", previousId, previousPassword,
                new AccountLinkCallback(previousId, !keepLocal, callback));
    }

    public static void importFacebookFriends(ResultCallback callback)
    {
        importFriendsToOsiris(new FbDataImportCallback(callback));
    }

    /** Adds the Facebook friends that play the game as federation connections. */
    public static void importFriendsToOsiris(ResultCallback callback)
    {
        Vector ids = new Vector();
        // Each Facebook friend becomes a "facebook:<id>" credential; with no friend list the
        // request is still sent, with an empty list.
        Object[] friends = FacebookWorker.getFriendList();
        if (friends != null)
            for (int i = 0; i < friends.length; i++)
                ids.addElement("facebook:" + ((com.solsatra.gllib.social.SocialProfile)friends[i]).getId());
        importPending = true;
        int importId = ids.size();
        // Importing many friends takes longer than a usual request.
        normalTimeout = OnlineManager.federationWorker.timeout;
        // The current timeout is kept in normalTimeout and doubled, for example 20 becomes 40,
        // until setRequestTimeout() restores it after the import.
        OnlineManager.federationWorker.setTimeout(normalTimeout * 2);
        OnlineManager.federationWorker.sendListRequest(null, ids, "friend", null, new FbFriendsImportCallback(importId, callback));
    }

    /** Reloads the friend list (and with it the friends' public profiles). */
    public static void refreshSocialData(int what, ResultCallback callback)
    {
        loadFriendsData(callback);
    }

    public static void continueWithSync()
    {
        // The cloud check is only started; goToNextState() clears loginInProgress at once, without
        // waiting for its answer.
        requestCloudSavegame(true, true, new CloudSaveCheckCallback());
        goToNextState();
    }

    public static void continueWithAlternate()
    {
        // Same cloud check as continueWithSync() but without keeping the local save first, without
        // the goToNextState() call, and so loginInProgress stays set.
        requestCloudSavegame(true, false, new CloudSaveCheckCallback());
    }

    public static void continueDefault()
    {
        refreshFriends();
    }

    public static void onAccountReady()
    {
        loginInProgress = false;
        // The linked flag copies loggedIn, so an account that becomes ready without a completed
        // Facebook login is recorded as not linked.
        userData.linkedAccount = loggedIn;
        credential = OnlineManager.federationWorker == null ? null : OnlineManager.federationWorker.getCredentialId();
        refreshStandardProfile(null);
        refreshInbox();
        new ShowableFriendsRefresher().run();
    }

    public static void onFacebookLogin()
    {
        loginInProgress = false;
        // The Facebook id and token reach the ads worker only when AdManager is initialized;
        // otherwise they are not passed on later either.
        if (AdManager.getInstance() != null && AdManager.isInitialized())
            OnlineManager.glAdsWorker.setUserFacebookData(FacebookWorker.getUserId(), FacebookWorker.getAccessToken());
    }

    public static void resumeAfterLogin()
    {
        loginInProgress = false;
        LoadingLayer.close();
    }

    public static void goToNextState()
    {
        loginInProgress = false;
    }

    public static Object getAdScreen()
    {
        return DialogManager.getInstance().currentState;
    }

    public static void logout()
    {
        logoutFacebook();
    }

    public static void onLogoutFacebook()
    {
        logoutFacebook();
    }

    /** Logs out of Facebook and goes back to the device's anonymous account. */
    public static void logoutFacebook()
    {
        // Local state is cleared and the session stored before the workers are called. The friends
        // are dropped, the federation goes back to the last user through FacebookLogoutCallback,
        // and the whole save is written at the end.
        loggedIn = false;
        userData.linkedAccount = false;
        session.logoutPending = false;
        saveSession();
        if (OnlineManager.facebookWorker != null)
            OnlineManager.facebookWorker.logout2();
        userData.friendIds.removeAllElements();
        showableFriends.removeAllElements();
        if (OnlineManager.federationWorker != null)
            OnlineManager.federationWorker.reconnectWithLastUser(new FacebookLogoutCallback());
        saveUserData();
    }

    // ---------------------------------------------------------------- friends

    public static void refreshFriends()
    {
        // Offline, no request is made; the showable list is rebuilt from the friends already
        // stored.
        if (isConnected())
            loadFriendsData(null);
        else
            new ShowableFriendsRefresher().run();
    }

    public static void refreshOsirisFriends(ResultCallback callback)
    {
        loadFriendsData(callback);
    }

    public static void refreshFacebookData(ResultCallback callback)
    {
        if (!isConnected())
        {
            // The callback is used without a null check, so callers must pass one.
            callback.onStatus(1002);
            return;
        }
        OnlineManager.facebookWorker.loadDataWithCallbacks(new RefreshAllFacebookDataCallback(callback), new RefreshFacebookDataCallback(callback));
    }

    /** Reads the friend list from the federation; FriendListCallback continues with the profiles. */
    public static void loadFriendsData(ResultCallback callback)
    {
        // A call made while a load is running returns without answering its callback; only the
        // first caller's callback hears the result.
        if (friendsLoading)
            return;
        if (!isConnected())
        {
            if (callback != null)
                callback.onStatus(1002);
            return;
        }
        friendsLoading = true;
        if (AdManager.getInstance() != null && AdManager.isInitialized())
            AdManager.trackFriendsLoadingStart();
        // The friend list is read from the player's own profile ("me"); FriendListCallback goes on
        // to the friends' profiles and ends in finishFriendsLoad().
        OnlineManager.federationWorker.sendProfileRequest(null, "me", new FriendListCallback(callback));
    }

    public static void finishFriendsLoad(ResultCallback callback, boolean success, int error)
    {
        // Both flags are cleared whatever the result, so a failed load does not block the next
        // one.
        friendsLoading = false;
        comeFromSocialButton = false;
        if (success)
            new FriendsRefreshTask().run();
        if (callback != null)
        {
            if (success)
                callback.onData(userData.friendIds);
            else
                callback.onStatus(error);
        }
    }

    public static void onFriendsRefreshed()
    {
        new ShowableFriendsRefresher().run();
    }

    /** The playing friends from Facebook are loaded: attach them to the federation friends. */
    public static void loadPlayingFriends()
    {
        new FriendsRefreshTask().run();
    }

    public static void addFriendProfiles(JSONArray profiles, Vector friends)
    {
        for (int i = 0; i < profiles.length(); i++)
        {
            // Only friends already in the list are updated. optInt() keeps the current level or
            // rank when a profile lacks the key, and entries that are not objects are skipped.
            JSONObject p = profiles.optJSONObject(i);
            if (p == null)
                continue;
            Friend f = findFriend(p.optString("credential"));
            if (f != null)
            {
                f.level = p.optInt("_player_level", f.level);
                f.rank = p.optInt("_social_level", f.rank);
            }
        }
    }

    /** The friend with this credential, added to the friend list when new. */
    public static Friend getFriendFromCredentials(String cred)
    {
        if (cred == null)
            return null;
        Friend f = findFriend(cred);
        if (f == null)
        {
            try
            {
                // For example a new credential "c1" gives a friend whose data is
                // {"credential":"c1","credentials":["c1"]}; it is appended to the list but not
                // saved here.
                f = new Friend(new JSONObject().put("credential", cred).put("credentials", new JSONArray().put(cred)));
            }
            catch (Exception e)
            {
                return null;
            }
            userData.friendIds.addElement(f);
        }
        return f;
    }

    public static Friend findFriend(String cred)
    {
        for (int i = 0; i < userData.friendIds.size(); i++)
        {
            Friend f = (Friend)userData.friendIds.elementAt(i);
            // Linear search by credential; a null credential never matches.
            if (cred != null && cred.equals(f.getCredential()))
                return f;
        }
        return null;
    }

    public static Friend getFriend(SavedInventory item)
    {
        for (int i = 0; i < userData.friendIds.size(); i++)
        {
            Friend f = (Friend)userData.friendIds.elementAt(i);
            // The first friend whose name equals the item's name; an item with no name matches
            // nothing.
            if (item.itemName != null && item.itemName.equals(f.getName()))
                return f;
        }
        return null;
    }

    /** The Facebook friend record (if playing) with this Facebook id. */
    public static com.solsatra.gllib.social.SocialProfile getFacebookPlayingFriend(String facebookId)
    {
        com.solsatra.gllib.social.SocialProfile[] friends = FacebookWorker.getFriendList();
        if (friends == null || facebookId == null)
            return null;
        for (int i = 0; i < friends.length; i++)
        {
            com.solsatra.gllib.social.SocialProfile p = friends[i];
            // Accepts the id either bare or with the "facebook:" prefix used in federation
            // credentials.
            if (facebookId.equals(p.getId()) || facebookId.equals("facebook:" + p.getId()))
                return p;
        }
        return null;
    }

    public static Vector getPopUps()
    {
        return showableFriends;
    }

    public static Vector getFriendList()
    {
        return showableFriends;
    }

    public static Vector getItems()
    {
        return userData.items;
    }

    // ---------------------------------------------------------------- visits

    /** Loads a friend's city (saved by the friend under "playerCurrentCity"). */
    public static void loadFriendCity(String friendCredential, ResultCallback callback)
    {
        if (!isConnected())
        {
            // The callback is used without a null check when offline.
            callback.onStatus(1002);
            return;
        }
        // The asset key is the friend's credential, a '|' and "playerCurrentCity", the same name
        // saveCityForVisits() stores the player's own city under.
        OnlineManager.federationWorker.getAsset(null, friendCredential + "|playerCurrentCity", new FriendCityLoadCallback(friendCredential, callback));
    }

    /** Stores the player's own city so friends can visit it. */
    public static void saveCityForVisits()
    {
        com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
        if (city == null || !isConnected())
            return;
        try
        {
            // The city is written through a DataOutputStream into memory, then Base64-encoded with
            // DEFAULT flags so it can be sent as text. Write errors are printed and nothing is
            // sent.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            city.save(new DataOutputStream(bytes));
            OnlineManager.federationWorker.saveCloudData(android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.DEFAULT), "playerCurrentCity", new SeshatSaveCallback());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Magic a visited friend's idle building gives. */
    public static int getVisitReward()
    {
        return VISIT_REWARD;
    }

    /** Sends the friend the actions of this visit. */
    public static void sendVisit(Friend friend)
    {
        // Nothing is sent offline or when the visit recorded no actions.
        if (!isConnected() || !friend.hasVisitActions())
            return;
        try
        {
            JSONObject body = new JSONObject();
            body.put("messageType", "visit");
            body.put("visitActions", friend.getVisitRecords());
            body.put("senderName", getUserName());
            OnlineManager.federationWorker.sendInboxMessage(null, friend.getCredential(), body.toString(), new VisitMessageSentCallback(friend));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- gifts and inbox

    public static void sendGift(Friend friend, ResultCallback callback)
    {
        Vector v = new Vector();
        v.addElement(friend);
        sendGiftsTo(v, callback);
    }

    public static void sendGiftsTo(java.util.List friends, ResultCallback callback)
    {
        if (!isConnected())
        {
            // The callback is used without a null check when offline.
            callback.onStatus(1002);
            return;
        }
        // Each friend's inbox gets the gift message; the caller hears the answer to the last one
        // (its callback starts the daily cooldowns and sends the gift pushes).
        try
        {
            JSONObject body = new JSONObject();
            body.put("messageType", "gift");
            body.put("senderName", getUserName());
            // Every friend gets the same body. Only the last send reports to the caller's
            // callback, so an empty list sends nothing and the callback is never called, though
            // the save is still written.
            for (int i = 0; i < friends.size(); i++)
                OnlineManager.federationWorker.sendInboxMessage(null, ((Friend)friends.get(i)).getCredential(), body.toString(), i == friends.size() - 1 ? callback : new GiftPushCallback());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        saveUserData();
    }

    public static void refreshInbox()
    {
        // Offline, nothing happens and nothing is reported; periodicRefresh() tries again at the
        // next interval.
        if (!isConnected())
            return;
        OnlineManager.federationWorker.getInbox(null, null, null, new GiftMessagesCallback(new InboxRefreshCallback()));
    }

    public static void addGiftMessages(JSONArray messages)
    {
        for (int i = 0; i < messages.length(); i++)
        {
            JSONObject o = messages.optJSONObject(i);
            if (o == null)
                continue;
            InboxMessage m = new InboxMessage(o, false);
            boolean known = false;
            // A message counts as known when an existing message has the same id; messages without
            // an id are always added. The save is written once after the whole array.
            for (int j = 0; j < userData.messages.size(); j++)
                if (m.id != null && m.id.equals(userData.messages.elementAt(j).id))
                    known = true;
            if (!known)
                userData.messages.addElement(m);
        }
        saveUserData();
    }

    /** The inbox screen closed: the claimed state of its messages is saved. */
    public static void closeInbox()
    {
        saveUserData();
    }

    public static int getInboxCount()
    {
        return userData.messages.size();
    }

    public static int countGiftMessages()
    {
        int n = 0;
        for (int i = 0; i < userData.messages.size(); i++)
            if (userData.messages.elementAt(i).isJsonGift() || userData.messages.elementAt(i).hasType("gift"))
                n++;
        return n;
    }

    public static InboxMessage getGift(int index)
    {
        // Indexes out of range, including a negative one, give null instead of an exception.
        return index < 0 || index >= userData.messages.size() ? null : userData.messages.elementAt(index);
    }

    /** Removes the message from the inbox here and on the server. */
    public static void removeGift(InboxMessage message)
    {
        if (message == null)
            return;
        // The local copy is removed in any case; the server delete is sent only when connected and
        // the message has an id.
        userData.messages.removeElement(message);
        if (isConnected() && message.id != null)
            OnlineManager.federationWorker.deleteMessage(null, message.id, new GiftPushCallback());
        saveUserData();
    }

    /** Accepting a friend's gift sends one back (with the daily cooldown). */
    public static void acceptGift(Friend friend, ResultCallback callback)
    {
        sendGift(friend, callback);
    }

    public static void clearGiftState()
    {
        closeInbox();
    }

    public static void onGiftScreenClosed()
    {
        closeInbox();
    }

    public static void retryCloudSave(InboxMessage request)
    {
        TempCloudSaveHandler h = new TempCloudSaveHandler(request);
        // The handler is built for the stored request and started at once through onOpen().
        h.onOpen();
    }

    public static void prepareCustomerCare()
    {
        putSaveGameToCloud2(ActionCodes.CODE_DONE, null);
    }

    // ---------------------------------------------------------------- leaderboards

    public static void refreshLeaderBoard()
    {
        if (!isConnected())
            return;
        // The player's score is sent before the top entries are fetched.
        Leaderboards.updateScore(getCredential());
        Leaderboards.fetchTopEntries(new LeaderboardLoadCallback(null));
    }

    // ---------------------------------------------------------------- cloud save

    /** Uploads all save files; false when no upload could start. */
    public static boolean putSaveGameToCloud2(Integer mode, ResultCallback callback)
    {
        // Refuses while offline or while another save or load runs, so there is at most one upload
        // at a time; only a false return and status 1002 tell the caller.
        if (!isConnected() || savingInProgress)
        {
            if (callback != null)
                callback.onStatus(1002);
            return false;
        }
        // Set before the files are read, so a call coming back in during the upload is refused.
        savingInProgress = true;
        byte[][] files = RmsManager.readAllFiles();
        String slot = "save_" + RmsManager.getSlot();
        // Total size of all files, with missing files counting as 0. For example slot 2 with 5000
        // bytes gives the name "save_2_4KB", since 5000 / 1024 = 4 in integer division.
        int size = 0;
        for (int i = 0; i < files.length; i++)
            size += files[i] == null ? 0 : files[i].length;
        lastSavegame = ConflictData.fromCurrentState();
        if (mode == ActionCodes.CODE_SKIP)
            LoadingLayer.show(StringTable.getString(8268));
        OnlineManager.federationWorker.putSaveGame(files, slot + "_" + (size / 1024) + "KB", new CloudSaveHandler(mode, callback, files, slot));
        // The visit copy of the city is sent right away, without waiting for the save upload to
        // answer.
        saveCityForVisits();
        return true;
    }

    /** Loads the latest cloud save and compares it with the local progress. */
    public static void requestCloudSavegame(boolean keepLocal, boolean showLoading, ResultCallback callback)
    {
        // The checked flag is stored before the load starts, so it stays set even if the load
        // fails.
        profile.cloudSaveChecked = true;
        saveProfile();
        loadFromCloud(keepLocal, showLoading, callback);
    }

    public static void loadFromCloud(boolean keepLocal, boolean showLoading, ResultCallback callback)
    {
        if (!isConnected())
        {
            // The callback is used without a null check when offline.
            callback.onStatus(1002);
            return;
        }
        // While the load runs, uploads and queued actions wait; the flag is cleared only through
        // setSavingInProgress().
        savingInProgress = true;
        if (showLoading)
            LoadingLayer.show(StringTable.getString(8268));
        OnlineManager.federationWorker.loadCloudSave(new LoadCloudSaveCallback(callback, keepLocal));
    }

    /** After an account switch: load the new account's latest cloud save and restart with it. */
    public static void loadCloudSavegame(ResultCallback callback)
    {
        // No connection check is made here; the worker is called directly.
        OnlineManager.federationWorker.loadCloudSave(new SavegameLoadCallback(callback));
    }

    /** After an account merge: keep the local savegame (upload it) and report the switch done. */
    public static void loadSavegame(boolean upload, boolean restart, boolean force, ResultCallback callback)
    {
        // Uploading is only queued, not started here; processQueue() runs it once the connection
        // allows. The caller is then told the switch is done, with null data.
        if (upload)
            queueAction(ActionCodes.CODE_UPLOAD);
        loggedIn = true;
        callback.onData(null);
    }

    /** What to do once the conflict is settled (see ConflictDialogListener, LoadCloudSaveCallback). */
    public static void applyConflictAction(Integer action)
    {
        conflictOpen = false;
        socialData.cloudConflictPending = false;
        saveSocialData();
        // RETRY queues an upload of the local save; every other action only closes the conflict
        // state.
        if (action == ActionCodes.CODE_RETRY)
            queueAction(ActionCodes.CODE_UPLOAD);
    }

    public static void onSavegameRestored()
    {
        // Replaces the record object with the one just read, then refreshes the profile so the
        // server sees the restored progress.
        userData = RmsManager.readSocialData();
        refreshStandardProfile(null);
    }

    public static long getSaveGameTime()
    {
        return session.saveGameTime;
    }

    public static void setSaveGameTime(long t)
    {
        session.saveGameTime = t;
    }

    public static void addSaveGameTime(int t)
    {
        session.saveGameTime += t;
    }

    public static short getSaveCount()
    {
        return (short)session.saveCount;
    }

    public static void setSaveCount(short n)
    {
        session.saveCount = n;
    }

    public static void commitSaveCount()
    {
        // The session is stored before the upload request; offline or during another save, the
        // upload waits in the queue.
        saveSession();
        handleAction(ActionCodes.CODE_REMOTE);
    }

    // ---------------------------------------------------------------- ban, update, popups

    public static void handleBan()
    {
        Banning.checkBanningStatus(null);
    }

    public static void openUpdateUrl()
    {
        // Opens the address held in the app property "URL-UPDATE".
        GLLib.platformRequest(GLLib.getAppProperty("URL-UPDATE"));
    }

    public static void openOnlineService()
    {
        new CustomerCareOpener().run();
    }

    public static boolean canShowCredits()
    {
        // Needs the online switch on and a "credits" popup that ErrorLog reports as available.
        return isOnlineEnabled() && ErrorLog.isAvailable("credits");
    }

    public static void showCredits()
    {
        ErrorLog.getInstance().showPopUp("credits", new JSONObject());
    }

    public static void onOptionsClosed()
    {
        Browser.triggerExitSection("Game_Options");
    }

    public static void loadPromotions(ResultCallback callback)
    {
        if (isConnected())
            OnlineManager.federationWorker.getAsset(null, "promotions", callback);
        else
            callback.onStatus(1002);
    }

    public static void onPromotionsUpdated()
    {
        notifyFlagListeners(true);
    }

    // ---------------------------------------------------------------- ads and tracking

    public static boolean canPlayerSeeAds()
    {
        // All three must hold: online on, the user age allowing the content, and ads not switched
        // off in AdManager.
        return isOnlineEnabled() && UserAge.canSeeContent() && !AdManager.adsDisabled;
    }

    public static void showBanner()
    {
        // When the ads worker is not ready nothing is shown and nothing is reported; the same
        // holds for the hide and full-screen calls below.
        if (OnlineManager.isGlAdsReady())
            OnlineManager.glAdsWorker.showBanner(new BannerAdListener());
    }

    public static void hideGLAdsBanner()
    {
        if (OnlineManager.isGlAdsReady())
            OnlineManager.glAdsWorker.hideAllBanners();
    }

    public static void showFullScreenAd()
    {
        if (OnlineManager.isGlAdsReady())
            OnlineManager.glAdsWorker.showFullScreenAd(new FullScreenAdListener());
    }

    public static boolean isVideoReady()
    {
        return OnlineManager.isGlAdsReady() && OnlineManager.glAdsWorker.isVideoReady();
    }

    /** Rewarded video; once watched, the reward is applied with a profile refresh. */
    public static void playVideoAd()
    {
        // Returns silently when no video is ready, so the caller gets no reward and no answer.
        if (!isVideoReady())
            return;
        OnlineManager.glAdsWorker.showRewardedVideo(new ResultCallback()
        {
            public void onData(Object result)
            {
                // The flag is stored before the profile refresh that picks up the reward the ad
                // network credited in the profile.
                settings.adsRewarded = true;
                save(settings, "settings");
                refreshStandardProfile(null);
            }

            public void onStatus(int error)
            {
                Log2.reservedLog("DMKOnline: rewarded video not shown: " + error);
            }
        });
    }

    /** A result of the Facebook SDK (0 login, 1 post, 2 request/invite; id is its state) goes to the Facebook worker. */
    public static void sendEvent(int level, int id, String data)
    {
        // Passes the SDK result through to OnlineManager unchanged.
        OnlineManager.onSocialResponse(level, id, data);
    }

    public static void trackItem(ShopItem item)
    {
        userData.addGiftEvent(item);
    }

    public static void reportBuilding(Object building)
    {
        // A building is not a ResultCallback, so the refresh runs without an answer; offline it
        // only leaves the Boolean.TRUE marker for later.
        refreshStandardProfile(building);
    }

    public static void addProgressItem(InventoryItem item)
    {
        PlayerProgress.queueItem(item);
    }
}
