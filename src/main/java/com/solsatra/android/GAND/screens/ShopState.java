/*
 * Runs the currency shop layer, which has four tabs numbered 0 to 3. Each tab's list is rebuilt in
 * showMode, and the layer holds the callback of whatever code asked for a missing amount.
 * requestCash and requestCoins either open the layer through openStore, where onEnter builds the
 * list and plays the entry tweens, or, when it is already open, call beginExit. beginExit slides
 * the panel away so that onTweenFinished can swap the tab and slide it back. The integer state,
 * advanced only in onTweenFinished, slideInPanel, beginExit and onEnter, gates commands: onCommand
 * acts only in state 0. pendingCallback and the saved snapshot fields are shared by every request,
 * cancel and dispatch path.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.ActionCallback;
import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.social.PromoManager;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

import java.util.Vector;

import com.solsatra.android.GAND.balance.CurrencyRules;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
/**
 * Reached through getInstance as screen layer 79. Nearly all work goes through numbered children
 * fetched with getElement, getLabel, getComponent and getScrollPane.
 */
public final class ShopState extends GUILayer {
    /**
     * Current tab. 0 and 1 list exchange packs for currency modes 2 and 1, 2 shows the purchase
     * menus and 3 the video offer. Components 12, 11, 10 and 9 are the matching tab buttons.
     */
    int shopMode;
    /**
     * Tab chosen by beginExit; it becomes shopMode only when the outgoing slide finishes in state
     * 5.
     */
    private int pendingMode;
    /**
     * Shortfall asked for by the current request; 0 means none, and then no shortfall label is
     * shown.
     */
    private int amountNeeded;
    /**
     * Both flags are cleared by resetPurchaseFlags whenever showMode receives feed data.
     */
    static boolean purchasePending;
    static boolean restorePending;
    static int purchaseResult;
    /**
     * cancelRequest runs this callback's onUpdate. dispatchPending runs its onPause, or keeps it
     * while it still reports an amount.
     */
    ActionCallback pendingCallback = null;
    /**
     * Snapshot of the previous request, taken when a request passes snapshot true. -1 means no
     * snapshot; with one present, the back command restores it instead of closing.
     */
    private int savedMode = -1;
    private int savedAmount;
    private ActionCallback savedCallback;
    boolean closing;
    /**
     * 0 idle, the only state accepting commands; 1 entry tweens running; 2 closed or closing; 4
     * exit tweens running; 5 panel leaving for a tab switch; 6 panel returning. State 3 is handled
     * like a closing state.
     */
    private int state = 2;
    /**
     * Timings and offsets shared by the slide helpers, passed to Tweener as durations, delays and
     * distances.
     */
    private static int slideInDuration = 200;
    private static int slideOutDuration = 75;
    private static int slideOffset = 25;
    private static int slideOutDelay = 250;
    private static int scrollDuration = 300;
    private static int buttonFadeDuration = 200;
    private static int columnOffset = 300;
    private static int columnDuration = 200;
    private static int columnSettleDuration = 200;
    /**
     * Tab buttons for modes 0, 1, 2 and 3 in that order; they are moved together on entry and on
     * exit.
     */
    private static final int[] buttonIds = {12, 11, 10, 9};
    /**
     * Throttle for the promo timer text in onShow. onEnter and startIapFlow clear it so that the
     * next call redraws.
     */
    private boolean timerStarted = false;
    private long lastTimerValue = 0;
    // Half of the screen width beyond the 1280px layout.
    private int sideMargin = 0;
    public boolean paused;
    /**
     * Set while onShow shows the loading text for promo state 2. Clearing it later schedules a
     * list rebuild through reopenPending.
     */
    private boolean loadingShown;
    private boolean reopenPending;
    /**
     * True when the pack list was filtered; it makes button 15, which rebuilds the list, visible.
     */
    private boolean hasNotEnough;

    /**
     * Set by startIapFlow and not cleared in this class. While it is set, onShow skips the promo
     * timer and hides elements 5 and 9.
     */
    boolean iapInProgress;
    /**
     * Fade value tweened between 0 and 100 on entry and exit; onShow maps it onto images 2 and 3.
     */
    private Alpha overlay;

    /**
     * Example: a 1920px wide screen gives sideMargin (1920 - 1280) >> 1 = 320. A narrower screen
     * gives a negative margin, which onEnter and onHide skip because they test for a margin above
     * 0.
     */
    ShopState(int id, short[][] data) {
        super(id, data);
        sideMargin = (GLLib.getScreenWidth() - 1280) >> 1;
        GLLib.getScreenHeight();
        hasNotEnough = false;
        overlay = new Alpha(0);
    }

    /**
     * Tab 2: sets header 14 to text 16528 and fills the container with the purchase menus.
     */
    private void showPurchaseDone(ListContainer container, Object data) {
        getElement(13).setVisible(true);
        getLabel(14).setTextOnly(StringTable.getString(16528));
        getElement(14).setVisible(true);
        GameEvents.isSupported();
        PurchaseMenu2.populatePurchaseMenus(container);
    }

    /**
     * When a callback is already pending, the new and the old one are wrapped together in a
     * CompositeStep so that neither is dropped; otherwise the new one is stored as is.
     */
    private void queueCallback(ActionCallback incoming) {
        if (pendingCallback != null) {
            ActionCallback old = pendingCallback;
            pendingCallback = null;
            pendingCallback = new CompositeStep(this, incoming, old);
        } else {
            pendingCallback = incoming;
        }
    }

    /**
     * mode is the currency mode here, 2 for tab 0 and 1 for tab 1. Packs that cover amountNeeded
     * are listed cheapest first, under a header chosen by currency, with the shortfall shown when
     * there is one.
     */
    private void showAmountPrompt(ListContainer container, int mode) {
        int[] items = filterAffordable(amountNeeded, mode);
        sortByPrice(items, mode);
        // Show the promo timer while a promo runs for this currency.
        if ((CurrencyRules.isCashPromoActive() && mode == 2 || CurrencyRules.isCoinsPromoActive() && mode == 1) && PromoManager.getPromoRemainingMillis() > 0) {
            ScoreScreen.registerWith(container);
            ScoreScreen.getInstance().setTimeText(PromoManager.getPromoRemainingMillis());
        }
        ExchangeMenu.populateExchangeMenus(container, mode, items);
        int labelRef = (mode == 1) ? 16445 : 16425;
        getElement(13).setVisible(true);
        getLabel(14).setTextOnly(StringTable.getString(labelRef));
        getElement(14).setVisible(true);
        // showAmountNeeded hides header 14 again, so the promo description swap at the end of
        // showMode only applies when no shortfall is shown.
        if (amountNeeded > 0) {
            showAmountNeeded(mode);
        }
        if (amountNeeded > 0) {
            UserAge.alwaysTrueS();
        }
        // A length other than six means filterAffordable dropped packs, so element 15 and, through
        // hasNotEnough, button 15 offer the full list.
        if (items.length != 6) {
            getElement(15).setVisible(true);
            hasNotEnough = true;
        }
    }

    /**
     * Clears both static purchase flags; the arguments are not read.
     */
    public static void resetPurchaseFlags(Object data, int mode) {
        GameEvents.isSupported();
        purchasePending = false;
        restorePending = false;
    }

    /**
     * Selection sort, ascending by price; a strict less-than keeps the earliest of equal prices as
     * the pick. Example: prices 5, 2, 9 swap the first two, giving 2, 5, 9.
     */
    private static void sortByPrice(int[] items, int mode) {
        for (int i = 0; i < items.length - 1; i++) {
            int best = CurrencyRules.getPrice(items[i], mode);
            int bestIdx = i;
            for (int j = i + 1; j < items.length; j++) {
                int price = CurrencyRules.getPrice(items[j], mode);
                if (price < best) {
                    best = price;
                    bestIdx = j;
                }
            }
            if (bestIdx != i) {
                int tmp = items[bestIdx];
                items[bestIdx] = items[i];
                items[i] = tmp;
            }
        }
    }

    // Packs that cover the amount; all six when none does.
    private static int[] filterAffordable(int amount, int mode) {
        // Counts first so that the array is sized exactly, then fills it in pack index order.
        // Example: amounts 100, 250, 600, 1300, 2800, 6000 with 500 needed give indices 2, 3, 4,
        // 5; with 10000 needed, none pass and indices 0 to 5 come back.
        int count = 0;
        for (int i = 0; i < 6; i++) {
            if (CurrencyRules.getAmount(i, mode) >= amount) {
                count++;
            }
        }
        int[] result;
        if (count > 0) {
            result = new int[count];
            int idx = 0;
            for (int i = 0; i < 6; i++) {
                if (CurrencyRules.getAmount(i, mode) >= amount) {
                    result[idx++] = i;
                }
            }
        } else {
            result = new int[6];
            for (int i = 0; i < 6; i++) {
                result[i] = i;
            }
        }
        return result;
    }

    /**
     * idle is true only when called after a tween leaves state 0. Button 5 and button 16 are
     * hidden on every call. Button 9 shows only when idle, not closing, off tab 3 and while
     * GameLauncher is not ready. Button 15 follows hasNotEnough.
     */
    void updateButtons(boolean idle) {
        Button2 cancel = getComponent(5);
        if (idle && !IapStateMachine.getInstance().isBillingAvailable() && shopMode == 0 && !closing) {
            GameEvents.isSupported();
        }
        cancel.setVisible(false);
        getComponent(9).setVisible(!GameLauncher.isReady() && idle && !closing && shopMode != 3);
        getComponent(15).setVisible(idle && hasNotEnough && !closing);
        Button2 btn = getComponent(16);
        if (idle && amountNeeded > 0) {
            UserAge.alwaysTrueS();
        }
        btn.setVisible(false);
    }

    /**
     * Follow-up code from dispatchPending: 1 slides the panel out and closes the layer, and 2
     * switches to tab 1. Other values do nothing.
     */
    private void handleRestoreAction(int action) {
        switch (action) {
            case 1:
                slideInPanel(true);
                break;
            case 2:
                dismissToCoins();
                break;
        }
    }

    /**
     * Keeps, in their original order, the items whose type PriceCheck.indexOf finds. A null vector
     * yields an empty one.
     */
    public static Vector filterPurchasable(Vector incoming) {
        Vector result = new Vector();
        for (int i = 0; incoming != null && i < incoming.size(); i++) {
            ShopItem product = (ShopItem) incoming.elementAt(i);
            if (PriceCheck.indexOf(product.type) >= 0) {
                result.addElement(product);
            }
        }
        return result;
    }

    /**
     * The cast assumes layer 79 is this class.
     */
    public static ShopState getInstance() {
        return (ShopState) ScreenManager.getLayer(79);
    }

    /**
     * Tab 3: header text 16425 and the video offer list from WatchVideosLayer.
     */
    private void showSpecialOffer(ListContainer container) {
        getLabel(14).setTextOnly(StringTable.getString(16425));
        getElement(14).setVisible(true);
        getElement(13).setVisible(true);
        WatchVideosLayer.showOn(container);
    }

    /**
     * Rebuilds the tab from scratch. It clears all optional elements and hasNotEnough, fills a new
     * container for the tab, installs it in pane 7 and updates the tab toggles. It also clears
     * reopenPending, so a rebuild requested by onShow is consumed here.
     */
    final void showMode(int mode, Object data) {
        reopenPending = false;
        CurrencyRules.refresh();
        ScrollPane panel = getScrollPane(7);
        ListContainer container = new ListContainer(0);
        // Reads pendingMode, the last target set by beginExit, not the mode argument. The list is
        // mirrored for language 17 unless that target was tab 3.
        if (pendingMode != 3) {
            container.setReversed(17 == StringTable.getLanguage(), panel.getWidth());
        }
        getElement(5).setVisible(false);
        getElement(13).setVisible(false);
        getElement(14).setVisible(false);
        getElement(17).setVisible(false);
        getElement(19).setVisible(false);
        getElement(15).setVisible(false);
        hasNotEnough = false;
        getElement(16).setVisible(false);
        getElement(4).setVisible(true);
        getElement(18).setVisible(false);

        // Feed data, passed by the refresh command, clears the purchase flags and is handed to the
        // two listeners before the list is built.
        if (data != null) {
            resetPurchaseFlags(data, mode);
            StarterPack.onIapFeedReceived((Vector) data);
            ProgressSaver.onIapFeedReceived((Vector) data);
        }

        switch (mode) {
            case 0:
                GameEvents.isSupported();
                showAmountPrompt(container, 2);
                break;
            case 1:
                showAmountPrompt(container, 1);
                break;
            case 2:
                showPurchaseDone(container, data);
                break;
            case 3:
                showSpecialOffer(container);
                break;
        }

        // The pane takes the container's final size, so this must follow the switch that fills it.
        panel.setItemSize(container.totalWidth, container.totalHeight);
        panel.setContent(1, container);

        // Exactly one tab button ends up toggled: 12, 11, 10 and 9 for modes 0 to 3.
        getComponent(12).setToggled(mode == 0);
        getComponent(11).setToggled(mode == 1);
        getComponent(10).setToggled(mode == 2);
        getComponent(9).setToggled(mode == 3);

        getComponent(10).setEnabled(true);
        getComponent(9).setEnabled(true);

        Log2.debug("coinspromo cashpromo " + CurrencyRules.isCoinsPromoActive() + "," + CurrencyRules.isCashPromoActive());
        getElement(21).setVisible(CurrencyRules.isCashPromoActive());
        getElement(20).setVisible(CurrencyRules.isCoinsPromoActive());

        getElement(21).setVisible(false);
        getElement(20).setVisible(false);

        // With header 14 still visible and a promo running for this tab's currency, the header
        // shows the store's promotion description. It keeps the default header when that text is
        // null or empty.
        if (getElement(14).isVisible()) {
            if (mode == 0) {
                GameEvents.isSupported();
            }
            if (mode == 0 && CurrencyRules.isCashPromoActive() || mode == 1 && CurrencyRules.isCoinsPromoActive()) {
                TextLabel label = getLabel(14);
                String shopCopy = com.solsatra.gllib.impression.OfflineStore.getInstance().getPromotionDescription();
                if (shopCopy != null && !shopCopy.equals("")) {
                    label.setTextOnly(shopCopy);
                }
            }
        }
    }

    /**
     * State 5 makes onTweenFinished switch to targetMode once slideIn's last tween reports.
     */
    private void beginExit(int targetMode) {
        state = 5;
        pendingMode = targetMode;
        slideIn();
    }

    /**
     * Picks text 16525 for currency mode 1. For other modes it picks 16526 when exactly 1 is
     * needed and 16488 otherwise; for example, 1 needed in mode 2 gives 16526. The number is
     * formatted with Log2's format, and the label replaces header 14.
     */
    private void showAmountNeeded(int mode) {
        Log2.debug("Showing amount needed " + amountNeeded);
        TextLabel label = getLabel(19);
        int labelRef = (mode == 1) ? 16525 : ((amountNeeded == 1) ? 16526 : 16488);
        String text = StringTable.getFormatter(labelRef).addArgument(
                GLLib.formatNumber(amountNeeded, Log2.getNumberFormat())).build();
        if (!GameLauncher.isReady()) {
            UserAge.alwaysTrueS();
        }
        label.setTextOnly(text);
        label.setVisible(true);
        getElement(14).setVisible(false);
    }

    /**
     * Clearing timerStarted makes onShow redraw the timer after the flow. retryAllowed is turned
     * off before the request starts, and ShopMenuCallback receives its outcome.
     */
    private void startIapFlow() {
        timerStarted = false;
        LoadingLayer.showWithText(StringTable.getString(16384), false);
        iapInProgress = true;
        IapStateMachine.getInstance().retryAllowed = false;
        IapStateMachine.getInstance().runRequest(new ShopMenuCallback(this));
    }

    /**
     * Hides the ad banner, drops the current request and animates to tab 1.
     */
    private void dismissToCoins() {
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.hideBanner();
        }
        cancelRequest();
        beginExit(1);
    }

    /**
     * Null while the layer is inactive, so the slide helpers that dereference it need an active
     * layer.
     */
    private ScrollPane getPanel() {
        return isActive() ? getScrollPane(7) : null;
    }

    /**
     * The field is cleared before onUpdate runs, so a callback set during onUpdate survives; the
     * shortfall and the snapshot are reset afterwards.
     */
    private void cancelRequest() {
        if (pendingCallback != null) {
            ActionCallback active = pendingCallback;
            pendingCallback = null;
            active.onUpdate();
        }
        amountNeeded = 0;
        savedMode = -1;
        Log2.debug("cancelled");
    }

    /**
     * Hides layer 109 and then closes it.
     */
    public static void closePopup() {
        ScreenManager.getLayer(109).setVisible(false);
        ScreenManager.getLayer(109).closeLayer();
    }

    /**
     * Exit animation: the panel slides away, button 4 moves right by columnOffset, the tab buttons
     * move down by 300 and the overlay fades from 100 to 0. In state 4, the first tween that
     * reports closes the layer through onTweenFinished.
     */
    private void slideInPanel(boolean isBack) {
        // States 2, 3 and 4 are already closing or closed, so a second back press does nothing.
        if (state == 3 || state == 4 || state == 2) {
            return;
        }
        ScrollPane pane = getPanel();
        Button2 btn = getComponent(4);

        // Interrupting the entry animation cancels its tweens first, so that they don't fight the
        // exit tweens.
        if (state == 1) {
            Tweener.cancel(bounds);
            Tweener.cancel(overlay);
            Tweener.cancel(pane.bounds);
            Tweener.cancel(btn.bounds);
            for (int i = 0; i < 4; ++i) {
                Tweener.cancel(getComponent(buttonIds[i]).bounds);
            }
        }

        slideIn();

        // Positions are reset to their defaults so that the exit tweens start from the layout even
        // when the entry was interrupted.
        btn.bounds.x = btn.getDefaultValue(2);
        Tweener.start(btn.bounds, new Position(columnOffset, 0, 0), 1, true, columnDuration, 0, null);

        for (int i = 0; i < 4; ++i) {
            Button2 component = getComponent(buttonIds[i]);
            component.bounds.y = component.getDefaultValue(3);
            Tweener.start(component.bounds, new Position(0, 300, 0), 1, true, buttonFadeDuration, scrollDuration, this);
        }

        overlay.value = 100;
        Tweener.start(overlay, Alpha.create(0, 0), 0, 400, 0, this);
        state = 4;
        CityManager.onGuiLayerChanged();
        Analytics.trackEvent(25);
    }

    /**
     * Asks for amount of the tab 0 currency. When the layer is open, the request is stored and the
     * tab switch is animated. When it is closed, the layer opens on tab 0 or, in IAP states 2 and
     * 7, starts the purchase flow instead.
     */
    public final void requestCash(int amount, ActionCallback onComplete, boolean snapshot) {
        if (isActive()) {
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                AdManager.hideBanner();
            }
            GameEvents.isSupported();
            GameEvents.isSupported();
            Log2.printSeparator();
            // With snapshot, the current request is saved for the back command, and onComplete is
            // chained to the callback already pending. Without it, the old callback is replaced
            // and any snapshot is dropped.
            if (snapshot) {
                savedMode = shopMode;
                savedAmount = amountNeeded;
                savedCallback = pendingCallback;
                queueCallback(onComplete);
            } else {
                savedMode = -1;
                pendingCallback = onComplete;
            }
            amountNeeded = amount;
            Log2.debug("ISACTIVE: new amount needed cash" + amount);
            beginExit(0);
            GameEvents.isSupported();
        } else {
            savedMode = -1;
            shopMode = 0;
            amountNeeded = amount;
            Log2.debug("ISNOTACTIVE: new amount needed cash" + amount);
            Log2.debug("--- ShowCashShop -> ISNOACTIVE -> IAPStateMachine State = " + IapStateMachine.stateName(IapStateMachine.getInstance().state) + ", previous state = " + IapStateMachine.stateName(IapStateMachine.getInstance().previousState));
            pendingCallback = onComplete;
            // The two branches are complements, so exactly one runs: openStore outside states 2
            // and 7, otherwise startIapFlow without opening the layer here.
            if (IapStateMachine.getInstance().state != 7 && IapStateMachine.getInstance().state != 2) {
                openStore();
            } else if (IapStateMachine.getInstance().state == 2 || IapStateMachine.getInstance().state == 7) {
                startIapFlow();
            }
        }
    }

    /**
     * Several tweens may name this layer as listener, and each report advances state once. On
     * entry six tweens report: the first moves state 1 to 0, and the rest find state 0 and only
     * refresh the buttons. Likewise, only the first exit report in state 4 closes the layer.
     */
    @Override
    public final void onTweenFinished(Tween e) {
        if (state == 1) {
            state = 0;
        } else if (state == 3) {
            state = 2;
        } else if (state == 4) {
            state = 2;
            cancelAndClose();
        } else if (state == 5) {
            state = 6;
            shopMode = pendingMode;
            if (IapStateMachine.getInstance().isEnabled()) {
                showMode(shopMode, null);
                if (shopMode == 0 || shopMode == 2) {
                    startIapFlow();
                }
            } else {
                showMode(shopMode, null);
            }
            slideOut();
        } else if (state == 6) {
            state = 0;
        }

        // Buttons appear only once state is 0.
        updateButtons(state == 0);
    }

    /**
     * Key code -1 acts as back through command 4, and only that key is consumed.
     */
    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        boolean created = false;
        if (keyCode == -1) {
            onCommand(4);
            created = true;
        }
        return created;
    }

    /**
     * Delegates to requestCoins unchanged.
     */
    public final void requestMagic(int amount, ActionCallback onComplete, boolean snapshot) { requestCoins(amount, onComplete, snapshot); }

    /**
     * Same flow as requestCash for tab 1, except that a closed layer always goes through
     * openStore. This path checks no IAP state and does not hide the banner.
     */
    public final void requestCoins(int amount, ActionCallback onComplete, boolean snapshot) {
        if (isActive()) {
            Log2.printSeparator();
            if (snapshot) {
                savedMode = shopMode;
                savedAmount = amountNeeded;
                savedCallback = pendingCallback;
                queueCallback(onComplete);
            } else {
                savedMode = -1;
                pendingCallback = onComplete;
            }
            amountNeeded = amount;
            Log2.debug("new amount needed coins" + amount);
            beginExit(1);
        } else {
            savedMode = -1;
            shopMode = 1;
            amountNeeded = amount;
            Log2.debug("new amount needed coins" + amount);
            pendingCallback = onComplete;
            openStore();
        }
    }

    /**
     * Works only in state 0. Any branch that should give no press feedback sets command to -1. The
     * remaining commands, switches to tabs 9 to 12, reuse the command as the component id for the
     * animation below.
     */
    @Override
    public final void onCommand(int command) {
        if (!isIdle() || command == -1) {
            return;
        }

        Button2 targetButton = null;

        if (state == 0) {
            switch (command) {
                case 4:
                    Analytics.trackEvent(30);
                    Log2.debug("prevshop " + savedMode);
                    // Restores the snapshot with snapshot false, which also clears savedMode, so a
                    // second back press closes instead of looping.
                    if (savedMode >= 0) {
                        int amount = savedAmount;
                        ActionCallback callback = savedCallback;
                        int mode = savedMode;
                        if (mode == 0) {
                            requestCash(amount, callback, false);
                        } else if (mode == 1) {
                            requestCoins(amount, callback, false);
                        }
                    } else {
                        slideInPanel(true);
                    }
                    command = -1;
                    break;
                case 5:
                    Analytics.trackEvent(34);
                    TermsScreen.getInstance().reopen();
                    command = -1;
                    break;
                // Tab 3 needs the online service and a login. Otherwise it shows one of two
                // dialogs and stays on the current tab.
                case 9:
                    if (shopMode != 3) {
                        Analytics.trackEvent(95);
                        if (DmkOnline.isAvailable()) {
                            if (DmkOnline.isLoggedIn()) {
                                if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                                    AdManager.hideBanner();
                                }
                                cancelRequest();
                                beginExit(3);
                            } else {
                                Analytics.trackEvent(33);
                                ScreenManager.showDialog(StringTable.getString(8334),
                                        StringTable.getString(8335), null,
                                        new ShopMenuCallback(this), new ShopTask(this));
                                command = -1;
                            }
                        } else {
                            Analytics.trackEvent(33);
                            ScreenManager.showDialog(StringTable.getString(8300),
                                    StringTable.getString(8301), null,
                                    new ActionAdapter(this),
                                    new PlaceholderScreen2(this));
                            command = -1;
                        }
                    } else {
                        command = -1;
                    }
                    break;
                case 10:
                    if (shopMode != 2) {
                        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                            AdManager.hideBanner();
                        }
                        cancelRequest();
                        beginExit(2);
                        Analytics.trackEvent(95);
                    } else {
                        command = -1;
                    }
                    break;
                case 11:
                    if (shopMode != 1) {
                        dismissToCoins();
                        Analytics.trackEvent(95);
                    } else {
                        command = -1;
                    }
                    break;
                case 12:
                    if (shopMode != 0) {
                        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                            AdManager.hideBanner();
                        }
                        GameEvents.isSupported();
                        GameEvents.isSupported();
                        cancelRequest();
                        beginExit(0);
                        GameEvents.isSupported();
                        Analytics.trackEvent(95);
                    } else {
                        command = -1;
                    }
                    break;
                // Drops the request and rebuilds the current tab. When IAP is enabled, the stored
                // items are passed as feed data so that the flags reset and the listeners get the
                // feed.
                case 15:
                    Analytics.trackEvent(35);
                    cancelRequest();
                    if (IapStateMachine.getInstance().isEnabled()) {
                        showMode(shopMode, IapStateMachine.getInstance().items);
                    } else {
                        showMode(shopMode, null);
                    }
                    command = -1;
                    break;
                case 16:
                    Analytics.trackEvent(30);
                    slideInPanel(true);
                    command = -1;
                    break;
                default:
                    command = -1;
                    break;
            }
        } else {
            command = -1;
        }

        // Press feedback on the tapped button.
        if (command != -1) {
            // The button shrinks to 80 percent scale and a chained tween returns it to 100.
            targetButton = getComponent(command);
            Tweener.create(targetButton.scale, new Vec2(80, 80), 0, 80, 0, null)
                    .then(Tweener.start(targetButton.scale, new Vec2(100, 100), 8, 250, 0, null));
        }
    }

    /**
     * Starts pane 7 one screen height below its default y. It then runs a two-step chained tween,
     * and only the second step reports to this layer.
     */
    void slideOut() {
        updateButtons(false);
        ScrollPane pane = getPanel();
        pane.bounds.y = GLLib.getScreenHeight() + pane.defaultValues[3];
        Tween outTween = Tweener.start(pane.bounds, new Position(0, -(GLLib.getScreenHeight() + slideOffset), 0), 2, true, slideInDuration, slideOutDelay, null);
        outTween.then(Tweener.create(pane.bounds, new Position(0, -GLLib.getScreenHeight(), 0), 1, true, slideOutDuration, 0, this));
    }

    /**
     * Starts pane 7 at its default y and runs a small step of slideOffset, then a screen-height
     * step. Only the second step reports, which is what ends state 5 or state 4.
     */
    private void slideIn() {
        updateButtons(false);
        ScrollPane displayPanel = getPanel();
        getPanel().bounds.y = displayPanel.defaultValues[3];
        Tween inTween = Tweener.start(displayPanel.bounds, new Position(0, -slideOffset, 0), 2, true, slideOutDuration, 0, null);
        inTween.then(Tweener.create(displayPanel.bounds, new Position(0, GLLib.getScreenHeight(), 0), 1, true, slideInDuration, 0, this));
    }

    /**
     * Only an active layer is closed. Browser is told the store closed unless BuildingScreen is
     * active, and the banner is shown again.
     */
    public final void closeStore() {
        if (isActive()) {
            activateLayer(false);
            if (!BuildingScreen.getInstance().isActive()) {
                Browser.onScreenClosed("online_store");
            }
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                AdManager.showBanner();
            }
        }
    }

    /**
     * Called on activation. It narrows and shifts the panel, hides the pause UI and city input,
     * builds the tab and plays the entry animation.
     */
    @Override
    public final void onEnter() {
        // Example: a 2560px screen over a base width of 1280 with an inset of 20 gives 40; the
        // panel moves right 40 and its view narrows by 80.
        float airTransOfs = ((float) GLLib.getScreenWidth()) / AppPaths.getBaseWidth() * AppPaths.cutoutInset;
        getPanel().bounds.x += airTransOfs;
        int w = getPanel().getWidth() - ((int) airTransOfs << 1);
        getPanel().setViewWidth(w);

        CityManager.getCurrentCity().setInputEnabled(false);
        PauseMenuLayer.getInstance();
        PauseMenuLayer.hidePause();
        PauseMenuLayer.getInstance().hideTopBar();
        // Widens pane 7 by the margin on both sides; onHide undoes exactly this.
        if (sideMargin > 0) {
            ScrollPane back = getScrollPane(7);
            back.bounds.x -= (float) sideMargin;
            back.setValueAt(7, back.getWidth() + (sideMargin << 1));
        }
        setFlag2(true);
        setFlag64(true);
        ActionBarScreen.getInstance().refreshActions();

        // Elements 0 to 3 are swapped depending on whether BuildingScreen is active.
        if (BuildingScreen.getInstance().isActive()) {
            getElement(0).setVisible(true);
            getElement(1).setVisible(true);
            getElement(2).setVisible(false);
            getElement(3).setVisible(false);
        } else {
            getElement(2).setVisible(true);
        }

        closing = false;
        timerStarted = false;
        // showMode runs before state is set, so the list exists before the entry tweens start.
        showMode(shopMode, null);
        state = 2;

        // With state just set to 2, this block runs on every entry.
        if (state != 1 && state != 0) {
            ScrollPane panel = getPanel();
            Button2 stripBtn = getComponent(4);
            if (state == 1) {
                Tweener.cancel(bounds);
                Tweener.cancel(overlay);
                Tweener.cancel(panel.bounds);
                Tweener.cancel(stripBtn.bounds);
                for (int i = 0; i < 4; ++i) {
                    Tweener.cancel(getComponent(buttonIds[i]).bounds);
                }
            }

            slideOut();

            // Example: a 720px-high screen gives no shift, and an 800px screen lifts button 4 by
            // 80 before it slides left by columnOffset into place.
            int heightDelta = GLLib.getScreenHeight() - 720;
            stripBtn.bounds.y = stripBtn.getDefaultValue(3);
            stripBtn.bounds.y -= (float) heightDelta;
            stripBtn.bounds.x = stripBtn.getDefaultValue(2);
            stripBtn.bounds.x += (float) columnOffset;
            Tweener.start(stripBtn.bounds, new Position(-columnOffset, 0, 0), 2, true, columnDuration, columnSettleDuration, null);

            for (int i = 0; i < 4; ++i) {
                Button2 component = getComponent(buttonIds[i]);
                component.bounds.y = component.getDefaultValue(3);
                component.bounds.y += 300.0f;
                Tweener.start(component.bounds, new Position(0, -300, 0), 2, true, buttonFadeDuration, 0, this);
            }

            overlay.value = 0;
            Tweener.start(overlay, Alpha.create(0, 100), 0, 400, 0, this);
            state = 1;
            CityManager.onGuiLayerChanged();
            Analytics.trackEvent(26);
        }

        GameEvents.isSupported();
        // Tabs 0 and 2 start the purchase flow on entry when IAP is enabled.
        if (IapStateMachine.getInstance().isEnabled() && (shopMode == 0 || shopMode == 2)) {
            startIapFlow();
        }
        // For language 17 the amount label is nudged up and its spacing reduced. The layer reset
        // before each entry undoes this, so each entry applies it once.
        if (17 == StringTable.getLanguage()) {
            getLabel(19).bounds.y -= 7.0F;
            getLabel(19).setSpacing(getLabel(19).getScalePercent() - 20);
        }
    }

    /**
     * Undoes the margin widening from onEnter and suspends layer 9. The action bar is hidden, or
     * only disabled while BuildingScreen is active.
     */
    @Override
    public final void onHide() {
        ScreenManager.suspendLayer(9);
        if (sideMargin > 0) {
            ScrollPane back = getScrollPane(7);
            back.bounds.x += (float) sideMargin;
            back.setValueAt(7, back.getWidth() - (sideMargin << 1));
        }
        ScreenManager.suspendLayer(9);
        if (!BuildingScreen.getInstance().isActive()) {
            ActionBarScreen.getInstance().hide();
        } else {
            ActionBarScreen.getInstance().setActionsEnabled(false);
        }
    }

    /**
     * On each call, syncs the overlay images and promo loading, redraws the timer when due and
     * sets button 9's visibility, enabled state and position.
     */
    @Override
    public final void onShow() {
        // The overlay runs from 0 to 100, scaled by 2.55 for image 3; for example, 50 gives 127
        // after truncation.
        getImage(2).setAlpha(overlay.value);
        getImage(3).setAlpha((int) (overlay.value * 2.55f));

        // While promo state 2 lasts, tabs 0 and 1 show loading once and return early, so nothing
        // below runs.
        if (PromoManager.getPromoState() == 2) {
            if (shopMode == 0) {
                GameEvents.isSupported();
            }
            if (shopMode == 0 || shopMode == 1) {
                if (!loadingShown) {
                    loadingShown = true;
                    LoadingLayer.showWithText(StringTable.getString(16384), false);
                }
                return;
            }
        }

        // Once promo state 2 has passed, layer 9 is suspended and a rebuild is queued. The rebuild
        // waits for state 0.
        if (loadingShown) {
            loadingShown = false;
            ScreenManager.suspendLayer(9);
            reopenPending = true;
        }

        if (reopenPending && state == 0) {
            showMode(shopMode, null);
        }

        GameEvents.isSupported();
        // The timer is only drawn for an idle, unpaused layer with no purchase flow running, and
        // only on tabs 0 and 1.
        if (!iapInProgress && !paused && state == 0) {
            IapStateMachine.getInstance();
            long initState = 0;
            GameEvents.isSupported();
            boolean timerMode = false;
            if (shopMode == 1) {
                initState = PromoManager.getPromoRemainingMillis();
                timerMode = true;
            } else {
                GameEvents.isSupported();
                if (shopMode == 0) {
                    initState = PromoManager.getPromoRemainingMillis();
                    timerMode = true;
                }
            }

            // Refresh the timer text once per second.
            if (timerMode && initState > 0 && (!timerStarted || (lastTimerValue / 1000) != (initState / 1000))) {
                ScoreScreen.getInstance().setTimeText(initState);
                lastTimerValue = initState;
                timerStarted = true;
            }
        }
        if (loadingShown || iapInProgress) {
            getElement(5).setVisible(false);
            getElement(9).setVisible(false);
        } else {
            getElement(9).setVisible(!GameLauncher.isReady() && !closing && shopMode != 3);
        }

        // Disabled when the catalog isn't loaded, or the service is available but the player isn't logged in.
        getComponent(9).setEnabled(!(!CatalogHolder.isLoaded() || (!DmkOnline.isAvailable() || !DmkOnline.isLoggedIn()) && DmkOnline.isAvailable()));

        // updateButtons always hides component 5, so button 9 usually moves to component 5's x
        // plus half its own width.
        if (!getComponent(5).isVisible()) {
            int xPos = (int) (getComponent(5).bounds.x + (getComponent(9).getWidth() >> 1));
            getComponent(9).setPosX(xPos);
        } else {
            getComponent(9).setPosX(getComponent(9).getDefaultValue(2));
        }
    }

    /**
     * Does nothing when already active. Dialogs are hidden before activation, which runs onEnter.
     */
    public final void openStore() {
        if (isActive()) {
            return;
        }
        ScreenManager.hideAllDialogs();
        activateLayer(true);
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.hideBanner();
        }
        GameEvents.isSupported();
    }

    /**
     * Only tabs 0 and 2 run the purchase flow, and only when IAP is enabled.
     */
    public final void retryPurchase() {
        if (IapStateMachine.getInstance().isEnabled() && (shopMode == 0 || shopMode == 2)) {
            startIapFlow();
        }
    }

    /**
     * commands are accepted only in state 0.
     */
    public final boolean isIdle() {
        return state == 0;
    }

    /**
     * cancelRequest empties pendingCallback first. dispatchPending then only handles a callback
     * set during that cancel; otherwise it just retries the purchase flow while the layer is
     * active.
     */
    public final void resetShop() {
        IapStateMachine.getInstance().onPurchaseCancelled();
        cancelRequest();
        dispatchPending();
    }

    /**
     * Runs the pending callback if it needs nothing more. A callback that still reports a missing
     * amount is put back, and its shortfall is shown. The label mode follows the current tab:
     * coins (1) shows the coins text.
     */
    public final void dispatchPending() {
        // The callback is taken off the field before its methods run. getIndex is read as the
        // remaining amount, and for 0, getCount picks the follow-up in handleRestoreAction: 1
        // closes and 2 switches to tab 1.
        if (isActive()) {
            if (pendingCallback != null) {
                ActionCallback next = pendingCallback;
                pendingCallback = null;
                int amount = next.getIndex();
                if (amount == 0) {
                    handleRestoreAction(next.getCount());
                    next.onPause();
                } else {
                    amountNeeded = amount;
                    pendingCallback = next;
                    showAmountNeeded(shopMode == 1 ? 1 : 2);
                }
            }
            // Checked again after the callbacks above run, so no purchase flow starts on a layer
            // they closed.
            if (isActive()) {
                retryPurchase();
            }
        }
    }

    /**
     * Runs when the exit tweens finish in state 4: the pending callback's onUpdate runs, then the
     * layer deactivates.
     */
    public final void cancelAndClose() {
        cancelRequest();
        closeStore();
    }

}
