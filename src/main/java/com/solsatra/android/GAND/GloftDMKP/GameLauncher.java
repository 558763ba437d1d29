/*
 * Game entry object built on the GLLib engine: it forwards engine callbacks (input, pause and
 * resume, notifications, network replies) to GameEvents, exposes static hooks that platform code
 * calls into, and relays in-app billing queries to Billing. Each frame, updateGame resets the
 * dialog state machine when GameEvents asks for it, removes an ad banner, clamps the frame time,
 * and then steps the state machine, analytics, tweens, timers and online refresh in a fixed order.
 * The constructor creates the GameEvents instance that most forwards fetch with getInstance.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.IntentFilter;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.constants.EventIds;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.engine.CountdownTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.android.GAND.screens.LayoutGrid;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.ResourceLoader;
import com.solsatra.android.GAND.state.StateLoadingSystems;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.systems.BalanceState;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android2d.events.EventHandler;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.HttpResponse;
import com.solsatra.iap.Billing;
import com.solsatra.gllib.services.StreamUtils;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public final class GameLauncher extends GLLib {
    /**
     * Created once with the class and never replaced here; EventForwarder fetches it lazily
     * through getEventHandler.
     */
    private static EventHandler eventHandler = new CatalogHolder();

    public GameLauncher(Object first, Object second) {
        super(first, second);
        GameEvents.createInstance();
    }

    @Override
    public final void onJsonResponse(boolean isReady, final JSONObject response) {
        GameEvents.reportEvent(isReady, response);
    }

    @Override
    public final void onRequestCompleted(final HttpResponse pushImageHelper) {
        GameEvents.getInstance().onFederationRequestCompleted(pushImageHelper);
    }

    @Override
    public final void keyPressed(final int button) {
        // The button is stored in GameEvents before the engine's own key handling runs;
        // keyReleased keeps the same order.
        GameEvents.getInstance().setPadButtonA(button);
        super.keyPressed(button);
    }

    @Override
    public final void keyReleased(final int button) {
        GameEvents.getInstance().setPadButtonB(button);
        super.keyReleased(button);
    }

    public static void setPermissionGranted(final boolean b) {
        GameEvents.setSoundEnabled(b);
    }

    public static void onFriendsPermissionResult(final boolean b) {
        // Shares the path of setPermissionGranted, so the result ends up in
        // GameEvents.setSoundEnabled.
        setPermissionGranted(b);
    }

    public static void onPopUpShown(final boolean b) {
        GameEvents.notifyPopupShown(b);
    }

    public static void onEvent(final int n, final int n2, final int n3, final String s, final String s2) {
        GameEvents.getInstance().onEvent(n, n2, n3, s, s2);
    }

    public static void trackPopUp(final boolean popupShown, final String s) {
        // Only the flag is forwarded; the string argument is not used.
        GameEvents.notifyPopupClosed(popupShown);
    }

    public static void track(final String url) {
        GameEvents.notifyPopupRedirect(url);
    }

    public static void notifySessionState(final int launchSource, final String deepLinkUrl) {
        GameEvents.reportLevelA(launchSource, deepLinkUrl);
    }

    public static void notifyFacebookState(final int state, final String text) {
        // Shares notifySessionState's path, so state and text reach GameEvents.reportLevelA.
        notifySessionState(state, text);
    }

    public static void onPushLaunch(final Hashtable subscriptionInfo) {
        GameEvents.onPushInfo(subscriptionInfo);
    }

    public static void onRequestResult(final int reportType, final String details) {
        GameEvents.reportLevelB(reportType, details);
    }

    public static void onPushReceived(final Hashtable notificationData) {
        GameEvents.onReceivePushNotification(notificationData);
    }

    public static void onPublishResult(final int analyticsEvent, final String analyticsData) {
        GameEvents.reportLevelC(analyticsEvent, analyticsData);
    }

    public static void trackWithFlag(final String s, final boolean b) {
        // Both arguments are ignored; each call only triggers GameEvents.onIdle.
        GameEvents.onIdle();
    }

    public static void onInit() { }

    public static void onPauseHandled() {
        GameEvents.getInstance().onDestroy();
    }

    public static boolean isReady() {
        return GameEvents.isSupported();
    }

    public static String getStatusText() {
        return GameEvents.getUserStatus();
    }

    public static int getStatusCode() {
        return GameEvents.getPlatformId();
    }

    public static EventHandler getEventHandler() {
        return GameLauncher.eventHandler;
    }

    // In-app billing: the purchase flow (social/IapStateMachine) drives the billing service
    // through these.

    public static void requestFeed() {
        // Each of these billing hooks passes its arguments straight to Billing and keeps no state
        // in this class.
        Billing.requestFeed();
    }

    public static int getState() {
        return Billing.getState();
    }

    public static int getResultCode() {
        return Billing.getResultCode();
    }

    public static void resetRequest() {
        Billing.resetRequest();
    }

    public static void retryRequest() {
        Billing.retryRequest();
    }

    public static boolean isIapSupported() {
        return Billing.isIapSupported();
    }

    /** A bought purchase waits to be handed over (the city's entry then opens the cash shop, as for state 7). */
    public static boolean checkBilling() {
        return Billing.hasPendingPurchase();
    }

    public static String getLanguageCode(final int languageId) {
        return Billing.getLanguageCode(languageId);
    }

    public static String getPriceText(final int indexInShop, final String currency) {
        return Billing.getPriceText(indexInShop, currency);
    }

    public static String getBillingType(final int indexInShop, final String currency) {
        return Billing.getBillingType(indexInShop, currency);
    }

    public static String getLegalTerms(final int indexInShop, final String currency) {
        return Billing.getLegalTerms(indexInShop, currency);
    }

    public final void buyItem(final int indexInShop, final String type) {
        Billing.buyItem(indexInShop, type);
    }

    public static boolean isValid(final int code) {
        // The code is checked as its decimal text, e.g. 42 becomes "42", through the same call
        // validateCode uses.
        return Billing.validateCode(String.valueOf(code));
    }

    public static boolean validateCode(final String code) {
        return Billing.validateCode(code);
    }

    public static int getErrorCode() {
        return Billing.getErrorCode();
    }

    public static int getLastError() {
        // Same value as getErrorCode; both read Billing.getErrorCode.
        return Billing.getErrorCode();
    }

    @Override
    public final void initialize() {
        super.initialize();
        final GameEvents gameEvents = GameEvents.getInstance();
        // The receiver is registered on the application context rather than the activity.
        // BATTERY_CHANGED is a sticky broadcast, so it receives the current battery state right
        // after registering and then each change.
        GLLib.activity.getApplicationContext().registerReceiver(gameEvents.gameState, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        StreamUtils.register(EventIds.batteryChanged);
    }

    @Override
    public final void onPause() {
        // The engine pauses before GameEvents is told; onResume keeps the same base-first order.
        super.onPause();
        GameEvents.getInstance().onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        GameEvents.getInstance().onResume();
    }

    @Override
    public final void updateGame() {
        final GameEvents instance = GameEvents.getInstance();
        // One-shot reset: the flag is cleared first, so the state machine is rebuilt once each
        // time GameEvents sets it, restarting at StateLoadingSystems with nothing queued, zeroed
        // counters and an empty ten-slot history marked by -1.
        if (instance.enabled) {
            instance.enabled = false;
            final DialogManager dialogManager = DialogManager.getInstance();
            dialogManager.currentState = StateLoadingSystems.getInstance();
            dialogManager.nextState = null;
            dialogManager.stateElapsed = 0L;
            dialogManager.stateFrames = 0L;
            dialogManager.stateHistory = new ResourceLoader[10];
            dialogManager.stateHistoryCount = -1;
            dialogManager.loading = true;
        }
        // With Log2 on, this opens the outer profiling section, which the final Profiler.end after
        // the try block closes.
        if (Log2.enabled) {
            Profiler.init();
            Profiler.begin();
        }
        final AdManager adManager = AdManager.getInstance();
        // A present banner is removed on this frame; when it is visible, pending GlBatch draws are
        // flushed before AdManager.destroy runs.
        if (adManager != null && adManager.banner != null) {
            if (adManager.visible) {
                GlBatch.flush();
            }
            AdManager.destroy();
        }
        try {
            // Clamp long frames
            if (GLLib.getFrameDelta() > 200) {
                GLLib.frameDelta = 200;
            }
            DialogManager.getInstance().update();
            // Inner profiling section, closed by the Profiler.end at the end of the try block.
            if (Log2.enabled) {
                Profiler.begin();
            }
            Analytics.flush();
            Tweener.update();
            FrameTimer.update();
            final BalanceState balanceState = Log2.getBalanceState();
            final int frameTime = FrameTimer.getFrameTime();
            final Vector activeTimers = balanceState.activeTimers;
            final Vector finishedTimers = balanceState.finishedTimers;
            // Walks backward so removeElementAt(i) does not shift elements that are still to be
            // visited.
            for (int i = activeTimers.size() - 1; i >= 0; --i) {
                final CountdownTimer countdownTimer = (CountdownTimer) activeTimers.elementAt(i);
                if (!countdownTimer.isDone()) {
                    countdownTimer.advance(frameTime);
                }
                else {
                    boolean retire = false;
                    // Type 0 is one-shot: disabled and retired. Type 1 repeats: restarted while
                    // enabled, retired once disabled. Any other type stays in the active list and
                    // is visited again each frame.
                    switch (countdownTimer.type) {
                        case 0: {
                            countdownTimer.enabled = false;
                            retire = true;
                            break;
                        }
                        case 1: {
                            if (countdownTimer.enabled) {
                                countdownTimer.start();
                                retire = false;
                                break;
                            }
                            retire = true;
                            break;
                        }
                    }
                    if (retire) {
                        activeTimers.removeElementAt(i);
                        finishedTimers.addElement(countdownTimer);
                    }
                }
            }
            DmkOnline.periodicRefresh();
            // With the layout grid on, a transition begins each frame and is ended at once only
            // while TycoonGameState is current.
            if (LayoutGrid.isEnabled()) {
                Log2.beginTransition();
                if (DialogManager.getInstance().isCurrentState(TycoonGameState.getInstance())) Log2.endTransition();
            }
            if (Log2.enabled) Profiler.end();
        }
        catch (Exception ex) {
            // The exception still propagates after the flag is set, and both Profiler.end calls
            // are skipped on this path.
            GameEvents.flagAnimated = true;
            ex.printStackTrace();
            throw ex;
        }
        if (Log2.enabled) Profiler.end();
    }

    @Override
    public final void onShowNotify() {
        super.onShowNotify();
        GameEvents.getInstance().onShowNotify();
    }

    @Override
    public final void onHideNotify() {
        super.onHideNotify();
        GameEvents.getInstance().onHideNotify();
    }

    @Override
    public final void pointerPressed(final int x, final int y) {
        // Pointer events go to the engine first and then to GameEvents, the reverse of the key
        // handlers.
        super.pointerPressed(x, y);
        GameEvents.getInstance().onPointerDown(x, y);
    }

    @Override
    public final void pointerDragged(final int x, final int y) {
        super.pointerDragged(x, y);
        GameEvents.getInstance().onPointerDrag(x, y);
    }

    @Override
    public final void pointerReleased(final int x, final int y) {
        super.pointerReleased(x, y);
        GameEvents.getInstance().onPointerUp(x, y);
    }
}
