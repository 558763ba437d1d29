/*
 * Almost everything here is static: the flags and counters live on the class. The single instance
 * made by createInstance holds only the banner's visibility, the banner reference and the paused
 * mark, so methods that touch those check the instance for null. Every tracking method funnels
 * into record, which forwards boxed values to TrackingManager and does nothing until the tracker
 * exists. Ad methods pass through canShow. Each shown ad increments impressions and records an ad
 * event with the new count.
 */
package com.solsatra.android.GAND.ads;

import com.solsatra.android.GAND.GloftDMKP.solsatra.events.EventSchemas;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.net.OnlineUtils;

/**
 * The game's tracking and ads facade. Game happenings (rewards, resources, purchases, buildings,
 * quests, levels, messages, errors) become events of the game's tracker (TrackingBridge over the
 * events TrackingManager), which queues, stores and uploads them; ads are shown and hidden through
 * DmkOnline's ad worker while the player may see ads. One instance, made by createInstance.
 */
public class AdManager {

    // Event types of the game's tracker (descriptors in EventSchemas)
    public static final int EVENT_RESOURCE_FLOW = 51806;
    public static final int EVENT_PROGRESS = 51814;
    public static final int EVENT_PURCHASE = 51816;
    public static final int EVENT_INVENTORY = 51907;
    public static final int EVENT_MESSAGE = 51909;
    public static final int EVENT_SOCIAL = 51927;
    public static final int EVENT_ERROR = 205737;
    public static final int EVENT_AD = 209318;

    /**
     * Created lazily by createInstance and cleared by destroy. Until then, getInstance returns
     * null and the instance-bound steps of showBanner, hideBanner and resume are skipped.
     */
    private static AdManager instance = null;
    private static boolean initialized = false;

    public static boolean animated = false;
    public static boolean trackingStarted = false;
    public static boolean postInitDone = false;
    public static boolean adsDisabled = false;
    public static boolean adsEnabled = true;
    public static boolean adsReady = false;
    /**
     * Set and cleared together with bannerMode by showBanner and hideBanner.
     */
    public static boolean adsShowing = false;
    public static boolean adsPending = false;
    /**
     * Set by requestAd and consumed once by showPendingAd.
     */
    public static boolean pendingAd = false;
    public static boolean bannerMode = false;
    public static boolean sessionActive = false;
    public static boolean systemFlag = false;

    /**
     * One of the conditions canShow requires to be false; setBlocked(true) also hides the banner
     * at once.
     */
    private static boolean blocked = false;
    private static boolean launchMode = false;
    private static int impressions = 0;
    private static int clicks = 0;
    /**
     * remainingTime and adTimerStart are always set together by setRemainingTime and cleared
     * together by resetLoadingTimers.
     */
    private static long remainingTime = 0;
    private static long adTimerStart = 0;
    /**
     * Never null, since initUser maps null to an empty string. The session and user events carry
     * it.
     */
    private static String userId = "";

    /** Whether the banner may be on screen. */
    public boolean visible = true;

    /** The banner on screen (the ad worker that shows it), null when none is shown. */
    public Object banner = null;

    /** Set when the game paused while a banner was up, so resumeAds brings it back. */
    public boolean wasPaused = false;

    private AdManager() {
    }

    /**
     * Returns the same object on every call until destroy clears the field; the next call after
     * that makes a new one.
     */
    public static AdManager createInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Loading step 41, after the credentials (step 40): ads and the game's tracker start. */
    public static void init() {
        init(OnlineUtils.getSystemId(), OnlineUtils.getIgpCode(), DmkOnline.getCredential());
    }

    /**
     * initialized is set before tracking starts, so canShow can pass from here on. adsReady
     * depends on adsDisabled only, not on the player check.
     */
    public static void init(String systemId, String igpCode, String credential) {
        createInstance();
        initialized = true;
        adsReady = !adsDisabled;
        initTracking(systemId, igpCode, credential);
    }

    /**
     * Starts the game's tracker: the client id is the federation system id
     * ("product:ggi:version:..."), the anonymous id the player's credential.
     */
    public static void initTracking(String systemId, String igpCode, String credential) {
        // The schema from EventSchemas defines the event types and value order that record's
        // callers must match.
        TrackingBridge.initialize(systemId, igpCode, credential, EventSchemas.getEventSchema(), "");
        trackingStarted = true;
    }

    /**
     * The boolean only picks the event label; the id itself is stored for later session events.
     */
    public static void initUser(String id, boolean facebook) {
        userId = id == null ? "" : id;
        record(EVENT_SOCIAL, facebook ? "facebook_user" : "user", userId);
    }

    /**
     * Uses the id from the last initUser, which is an empty string if initUser has not run.
     */
    public static void startSession() {
        sessionActive = true;
        record(EVENT_SOCIAL, "session", userId);
    }

    /**
     * Only initialized and the instance are reset. The counters and other static flags keep their
     * values, and canShow returns false until init runs again.
     */
    public static void destroy() {
        if (TrackingBridge.getBridge() != null) {
            TrackingBridge.onDestroy();
        }
        initialized = false;
        instance = null;
    }

    // ------------------------------------------------------------------ tracking

    /** Queues one game event into the tracker, when the tracker runs. */
    private static void record(int eventType, Object... values) {
        // The values are sent in argument order. When getInstance is null, for example before
        // init, the event is dropped with no error.
        if (TrackingManager.getInstance() != null) {
            TrackingManager.getInstance().sendEventAsync(eventType, values);
        }
    }

    /**
     * A resource flow: amounts gained of the soft, premium and second soft currencies, the
     * reason id, a label and an extra value.
     */
    public static void trackReward(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        // Always six values in this order: three longs, then three ints.
        record(EVENT_RESOURCE_FLOW, Long.valueOf(softAmount), Long.valueOf(premiumAmount), Long.valueOf(altAmount),
                Integer.valueOf(reasonId), Integer.valueOf(label), Integer.valueOf(extra));
    }

    /**
     * This and the next several methods delegate unchanged to trackReward, so each produces the
     * same EVENT_RESOURCE_FLOW event.
     */
    public static void track(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        trackReward(softAmount, premiumAmount, altAmount, reasonId, label, extra);
    }

    public static void trackResources(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        trackReward(softAmount, premiumAmount, altAmount, reasonId, label, extra);
    }

    public static void trackCurrencyItemIncome(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        trackReward(softAmount, premiumAmount, altAmount, reasonId, label, extra);
    }

    public static void logReward(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        trackReward(softAmount, premiumAmount, altAmount, reasonId, label, extra);
    }

    /** Rewards given for watching an ad are a resource flow too. */
    public static void showAd(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        trackReward(softAmount, premiumAmount, altAmount, reasonId, label, extra);
    }

    public static void showRewardAd(long softAmount, long premiumAmount, long altAmount, int reasonId, int label, int extra) {
        // The reward is recorded even when canShow refuses the interstitial, since the gate sits
        // only inside showInterstitial.
        trackReward(softAmount, premiumAmount, altAmount, reasonId, label, extra);
        showInterstitial();
    }

    /** Key of a task table row, used as the label of its reward. */
    public static int getEntryKey(int row) {
        // An identity mapping, as are lookupKey and toLabel: row 12 gives 12.
        return row;
    }

    /** Key of a building id, for labels. */
    public static int lookupKey(int buildingId) {
        return buildingId;
    }

    public static int toLabel(int key) {
        return key;
    }

    /** The amounts of the soft (magic) and premium (gems) currencies held. */
    public static void trackInventoryStatus() {
        // Reads both amounts from Inventory at call time, then records them through the
        // two-argument overload.
        trackInventoryStatus(Inventory.getResourceAmount(1), Inventory.getResourceAmount(2));
    }

    public static void trackInventoryStatus(long softAmount, long premiumAmount) {
        record(EVENT_INVENTORY, Long.valueOf(softAmount), Long.valueOf(premiumAmount));
    }

    /** A customer-care message applied: its name, the amounts it gave and the inventory after it. */
    public static void trackHermesMessage(String name, long gems, long magic, long a, long b, long c, long premiumLeft, long softLeft) {
        record(EVENT_MESSAGE, name, Long.valueOf(gems), Long.valueOf(magic), Long.valueOf(a), Long.valueOf(b), Long.valueOf(c),
                Long.valueOf(premiumLeft), Long.valueOf(softLeft));
    }

    public static void trackPurchase(String itemType, boolean done) {
        // The type is appended to the prefix, so a failed purchase of "gems" records
        // "purchase_failed:gems". The two zeros keep the three-value shape of purchase events.
        record(EVENT_PURCHASE, (done ? "purchase:" : "purchase_failed:") + itemType, Integer.valueOf(0), Integer.valueOf(0));
    }

    public static void trackPurchase(int offer, int currencyType) {
        record(EVENT_PURCHASE, "offer", Integer.valueOf(offer), Integer.valueOf(currencyType));
    }

    public static void trackPurchaseCancel(int index, String type) {
        record(EVENT_PURCHASE, "cancel:" + type, Integer.valueOf(index), Integer.valueOf(0));
    }

    public static void onPurchaseStart() {
        record(EVENT_PURCHASE, "start", Integer.valueOf(0), Integer.valueOf(0));
    }

    public static void onItemPurchased(int itemId) {
        record(EVENT_PURCHASE, "item", Integer.valueOf(itemId), Integer.valueOf(0));
    }

    public static void trackPlayTime(long seconds) {
        // Progress events always carry a label and two longs; unused positions are filled with 0.
        record(EVENT_PROGRESS, "play_time", Long.valueOf(seconds), Long.valueOf(0));
    }

    public static void trackFedServicesConnect(int code) {
        record(EVENT_SOCIAL, "federation", String.valueOf(code));
    }

    /**
     * 0 means no loading start is recorded.
     */
    private static long friendsLoadingStart = 0;

    public static void trackFriendsLoadingStart() {
        friendsLoadingStart = System.currentTimeMillis();
    }

    public static void trackFriendsLoadingEnd(boolean success) {
        // An end without a start reports 0. Resetting to 0 makes a second end report 0 too. A
        // start followed 1500 ms later by an end records "1500".
        long ms = friendsLoadingStart == 0 ? 0 : System.currentTimeMillis() - friendsLoadingStart;
        friendsLoadingStart = 0;
        record(EVENT_SOCIAL, success ? "friends_loaded" : "friends_failed", String.valueOf(ms));
    }

    public static void reportError(int code, String message) {
        // String.valueOf turns a null message into the text "null".
        record(EVENT_ERROR, Integer.valueOf(code), String.valueOf(message));
    }

    public static void reportBuilding(Object block) {
        // The object is concatenated through toString, and a null block gives "building:null".
        record(EVENT_PROGRESS, "building:" + block, Long.valueOf(0), Long.valueOf(0));
    }

    public static void reportBuildingCoins(Object building, long coinsBefore) {
        record(EVENT_PROGRESS, "building_coins:" + building, Long.valueOf(coinsBefore), Long.valueOf(0));
    }

    public static void reportBuildingEnd(Object queueItem, long coinsLeft) {
        record(EVENT_PROGRESS, "building_end:" + queueItem, Long.valueOf(coinsLeft), Long.valueOf(0));
    }

    public static void reportCountdownEnd(Object queueItem, long left) {
        record(EVENT_PROGRESS, "countdown_end:" + queueItem, Long.valueOf(left), Long.valueOf(0));
    }

    public static void reportCollection(Object item, long secondsSaved) {
        record(EVENT_PROGRESS, "collection:" + item, Long.valueOf(secondsSaved), Long.valueOf(0));
    }

    public static void reportBuildSkip(long seconds) {
        record(EVENT_PROGRESS, "build_skip", Long.valueOf(seconds), Long.valueOf(0));
    }

    public static void reportUpgradeSkip(long seconds) {
        record(EVENT_PROGRESS, "upgrade_skip", Long.valueOf(seconds), Long.valueOf(0));
    }

    public static void reportSpeedUp(long seconds) {
        record(EVENT_PROGRESS, "speed_up", Long.valueOf(seconds), Long.valueOf(0));
    }

    public static void reportLevel(int level) {
        record(EVENT_PROGRESS, "level", Long.valueOf(level), Long.valueOf(0));
    }

    public static void reportReward(long amountA, long amountB) {
        record(EVENT_PROGRESS, "level_reward", Long.valueOf(amountA), Long.valueOf(amountB));
    }

    /** Records the quest; answers whether it was recorded (the tracker runs). */
    public static boolean reportQuest(Object quest) {
        record(EVENT_PROGRESS, "quest:" + quest, Long.valueOf(0), Long.valueOf(0));
        // The result only tells whether the tracker exists, not whether the event was stored.
        return TrackingManager.getInstance() != null;
    }

    public static void notifyCollected(int count, int total) {
        record(EVENT_PROGRESS, "collected", Long.valueOf(count), Long.valueOf(total));
    }

    public static void notifyOpened() {
        // Reports the current count without incrementing it.
        record(EVENT_AD, "opened", Integer.valueOf(impressions));
    }

    /** A quest's action pointed the player at something in the city. */
    public static void notifyQuestAction() {
        record(EVENT_PROGRESS, "quest_action", Long.valueOf(0), Long.valueOf(0));
    }

    /** A quest's action opened the shop (the item to build is not placed yet). */
    public static void notifyShopOpened() {
        record(EVENT_PROGRESS, "shop_opened", Long.valueOf(0), Long.valueOf(0));
    }

    public static void onCityExit() {
        record(EVENT_PROGRESS, "city_exit", Long.valueOf(0), Long.valueOf(0));
    }

    /** Hands the queued events to the tracker now. */
    public static void flush() {
        // Without a tracker there is nothing to flush.
        if (TrackingManager.getInstance() == null) {
            return;
        }
        // The wrapper's config picks the upload: Titan sends through flushEvents, the others pump.
        if (FeatureConfig.isTitan()) {
            TrackingManager.getInstance().flushEvents();
        } else {
            TrackingManager.getInstance().pumpEvents();
        }
    }

    // ------------------------------------------------------------------ ads

    public static void setUserInfo(int age, int gender) {
        // Age and gender are joined into one string, so 25 and 1 give "25:1".
        record(EVENT_SOCIAL, "user_info", age + ":" + gender);
    }

    public static void setBlocked(boolean isBlocked) {
        // Unblocking does not bring the banner back; refresh or showBanner must run afterwards.
        blocked = isBlocked;
        if (isBlocked) {
            hideBanner();
        }
    }

    public static void setLaunchMode(boolean mode) {
        launchMode = mode;
    }

    /** May an ad be shown now. */
    private static boolean canShow() {
        // Every condition must hold. After destroy, or for a player DmkOnline refuses ads to, this
        // is false.
        return initialized && adsEnabled && !adsDisabled && !blocked && DmkOnline.canPlayerSeeAds();
    }

    public static void showBanner() {
        // Each successful call counts an impression and records it, even when the banner was
        // already up, so a repeated refresh counts again.
        if (canShow() && instance != null && instance.visible) {
            DmkOnline.showBanner();
            instance.banner = com.solsatra.callback.OnlineManager.glAdsWorker;
            bannerMode = true;
            adsShowing = true;
            impressions++;
            record(EVENT_AD, "banner", Integer.valueOf(impressions));
        }
    }

    public static void hideBanner() {
        // The worker is always told to hide, whatever the flags say; the instance part is skipped
        // when no instance exists.
        DmkOnline.hideGLAdsBanner();
        if (instance != null) {
            instance.banner = null;
        }
        bannerMode = false;
        adsShowing = false;
    }

    public static void hide() {
        hideBanner();
    }

    public static void hideAds() {
        hideBanner();
    }

    public static void pauseAds() {
        // The wanted state is saved before hideBanner clears bannerMode. Reversing the two lines
        // would always save false.
        adsPending = bannerMode;
        hideBanner();
    }

    public void resumeAds() {
        // Both flags are cleared before the attempt, so if showBanner refuses, a later resume does
        // not retry.
        if (adsPending || wasPaused) {
            adsPending = false;
            wasPaused = false;
            showBanner();
        }
    }

    public static void pause() {
        pauseAds();
    }

    public static void resume() {
        if (instance != null) {
            instance.resumeAds();
        }
    }

    public static void showInterstitial() {
        // The impression is counted only when canShow lets the ad through.
        if (canShow()) {
            DmkOnline.showFullScreenAd();
            impressions++;
            record(EVENT_AD, "interstitial", Integer.valueOf(impressions));
        }
    }

    public static void showAd() {
        showInterstitial();
    }

    /** An ad offered with an item (the store's ad for a gift or a timer bonus). */
    public static void showAd(Object item, int bonus) {
        record(EVENT_AD, "item:" + item, Integer.valueOf(bonus));
        showInterstitial();
    }

    public static void showPendingAd() {
        // A pending request is used at most once.
        if (pendingAd) {
            pendingAd = false;
            showInterstitial();
        }
    }

    /** An ad while an item is built, for the time still to wait. */
    public static void startItemAd(long remainingSeconds, Object building) {
        // The timer is set and the event recorded even when the ad is then refused.
        setRemainingTime(remainingSeconds);
        record(EVENT_AD, "item_wait:" + building, Long.valueOf(remainingSeconds));
        showInterstitial();
    }

    /** An ad during a download, for its remaining seconds. */
    public static void show(long seconds, Object task) {
        // The task is ignored and no event is recorded; only the timer is set before the ad.
        setRemainingTime(seconds);
        showInterstitial();
    }

    public static void requestAd(long minutes) {
        // Whether an ad is pending is decided now from canShow, not when showPendingAd runs. The
        // minutes value is only recorded.
        pendingAd = canShow();
        record(EVENT_AD, "request", Long.valueOf(minutes));
    }

    public static void loadAd() {
        adsReady = canShow();
    }

    public static void prepare() {
        loadAd();
    }

    public static void refreshAd() {
        refresh();
    }

    /** Shows or hides the banner to match the current state. */
    public static void refresh() {
        // Three outcomes. With everything true, the banner is shown and an impression counted. If
        // canShow or bannerMode is false, it is hidden. With both true but no instance or visible
        // false, nothing changes.
        if (canShow() && instance != null && instance.visible && bannerMode) {
            showBanner();
        } else if (!canShow() || !bannerMode) {
            hideBanner();
        }
    }

    public static void refresh(Object screen, boolean show) {
        // The screen is ignored. show decides bannerMode before the refresh, so false hides the
        // banner.
        bannerMode = show;
        refresh();
    }

    public static void refresh(Object storeId, Object storeItem) {
        // The store event is recorded first, then the banner state is brought in line.
        record(EVENT_AD, "store:" + storeId + ":" + storeItem, Integer.valueOf(impressions));
        refresh();
    }

    public static void onEnterScreen() {
        refresh();
    }

    public static void onLeaveScreen() {
        hideBanner();
    }

    public static void exitScreen() {
        onLeaveScreen();
    }

    public static void onScreenShown() {
        // animated is cleared before the refresh, whatever refresh then does.
        animated = false;
        refresh();
    }

    public static void showNotification(Object notification, boolean inGame) {
        record(EVENT_SOCIAL, inGame ? "notification_in_game" : "notification_launch", String.valueOf(notification));
    }

    public static void setRemainingTime(long seconds) {
        remainingTime = seconds;
        adTimerStart = System.currentTimeMillis();
    }

    public static void resetLoadingTimers() {
        remainingTime = 0;
        adTimerStart = 0;
    }

    /** Ads follow the player's age answer: under-age players get none. */
    public static void updateTimerFlags() {
        // Recomputed from DmkOnline each time. Becoming true again does not show the banner by
        // itself.
        adsEnabled = DmkOnline.canPlayerSeeAds();
        if (!adsEnabled) {
            hideBanner();
        }
    }

    public static int getImpressions() {
        return impressions;
    }

    /**
     * Overwrites the counter, for example to restore a saved count; the next shown ad continues
     * from this value.
     */
    public static void setImpressions(int count) {
        impressions = count;
    }

    public static int getClicks() {
        return clicks;
    }

    public static void setClicks(int count) {
        clicks = count;
    }

    /** Stores the ad counters into the tracker's queue before the game saves. */
    public void saveState() {
        // Only impressions go into the event; clicks are not recorded here.
        record(EVENT_AD, "counters", Integer.valueOf(impressions));
    }

    public void release() {
        // Hiding first clears bannerMode, and visible=false then makes showBanner refuse until
        // visible is set again.
        hideBanner();
        visible = false;
    }
}
