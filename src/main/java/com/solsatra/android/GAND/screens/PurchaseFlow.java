/*
 * Drives in-app purchases from the shop confirmation through delivery of the goods. onCommand(6)
 * builds a message for pendingItem according to GLLib.getSpecialFlow(). It then either opens a
 * confirmation screen whose listener calls buyItem, or calls buyItem directly. buyItem pauses
 * ShopState, shows a loading layer and hands the item to IapStateMachine with a PurchaseCallback2.
 * When that callback reports a purchased item, purchaseItem runs processPurchase, which tracks the
 * item, grants it by type, saves and syncs. It then shows either a deferred dialog or the success
 * screen, and that screen queues further items while it is busy.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.ActionCodes;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.ItemHandler;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.social.PromoManager;
import com.solsatra.android.GAND.social.RequestListenerPair;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.gllib.GLLib;
import com.solsatra.net.OnlineUtils;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class PurchaseFlow extends GUILayer {
    
    /**
     * Item that onCommand(6) confirms and buys; its fields are read there without a null check, so
     * it must be set before command 6 arrives.
     */
    private ShopItem pendingItem;
    
    /**
     * Scales the sprite horizontally to the label's measured width as a percentage of the sprite
     * width; for example, text 150 wide on a 100-wide sprite gives setScaleX(150). The int cast
     * drops fractions, and a zero sprite width yields Integer.MAX_VALUE, or 0 when the text width
     * is also 0.
     */
    public static final void updateProgress(GUILayer guiLayer, int spriteIndex, int labelIndex) {
        final AnimatedSprite sprite = guiLayer.getSprite(spriteIndex);
        final TextLabel label = guiLayer.getLabel(labelIndex);
        final int width = sprite.getWidth();
        final float measureWidth = label.measureWidth();
        sprite.setScaleX((int)(measureWidth / width * 100.0f));
    }

    /**
     * Copy constructor used by setFocusable; the focus flag goes to GUILayer and the copy starts
     * with no pending item.
     */
    private PurchaseFlow(final PurchaseFlow purchaseFlow, final boolean b) {
        super(purchaseFlow, b);
        this.pendingItem = null;
    }

    PurchaseFlow(int layerId, short[][] mappingTable) {
        super(layerId, mappingTable);
        this.pendingItem = null;
    }
    
    /**
     * Shorthand for a purchase that did not come from a CC gift.
     */
    public static void processPurchase(final ShopItem shopItem, final StateListener listener) {
        processPurchase(shopItem, listener, false);
    }
    
    /**
     * Flag b tells whether the grant branch already finished the item. Tracing the branches, only
     * the Cash type leaves it false; the feature-flag branch sets it whether or not an index is
     * found.
     */
    public static void processPurchase(final ShopItem shopItem, final StateListener listener,
            final boolean fromCCGift) {
        boolean b = false;
        Log2.log("MARLO received ccgift shit fromCCGift =  " + fromCCGift);
        DmkOnline.trackItem(shopItem);
        // The item counts as paid only when neither the current store item nor this item's type is
        // a free price; otherwise it is tracked as free.
        if (!PriceCheck.isPriceFree(GLLib.getStoreItem()) && !PriceCheck.isPriceFree(shopItem.type)) {
            DmkOnline.getTracker().trackPaid(shopItem);
        }
        else {
            DmkOnline.getTracker().trackFree(shopItem);
        }
        // Looked up for every type but used only by the build and currency bundle branch.
        final ItemHandler item = BundlesManager.findBundle(shopItem.type);
        // This check is separate from the type chain below: for the four character types received
        // as a CC gift, a banner is shown when AdManager exists and is initialized.
        if (("char_maximus".compareTo(shopItem.type) == 0 || "char_pluto".compareTo(shopItem.type) == 0
                || "char_rex".compareTo(shopItem.type) == 0 || "char_timonpumba".compareTo(shopItem.type) == 0)
                && fromCCGift) {
            Log2.log("MARLO received ccgift shit character");
            GameEvents.isSupported();
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                AdManager.showBanner();
            }
        }
        if ("Cash".compareTo(shopItem.type) == 0) {
            // The amount given to Inventory.add is expiryTime converted to seconds, after which
            // bonuses are refreshed.
            Inventory.add(2, (int) TimeUtil.toSeconds(shopItem.expiryTime));
            Log2.log("MARLO received ccgift shit inside");
            if (shopItem.type != "char_rex" && shopItem.type != "char_timonpumba"
                    && shopItem.type != "char_maximus" && shopItem.type != "char_pluto") {
                Log2.log("MARLO ccgift is tracked!");
                int seconds = (int) TimeUtil.toSeconds(shopItem.expiryTime);
                GameEvents.isSupported();
            }
            Bonuses.refresh();
        } else if ("starterpack".compareTo(shopItem.type) == 0) {
            StarterPack.getInstance();
            StarterPack.grantPack();
            b = true;
        } else if ("build_1_bundle".compareTo(shopItem.type) == 0
                || "build_2_bundle".compareTo(shopItem.type) == 0
                || "build_3_bundle".compareTo(shopItem.type) == 0
                || "currency_1_bundle".compareTo(shopItem.type) == 0
                || "currency_2_bundle".compareTo(shopItem.type) == 0) {
            // Delegates the grant to the ItemHandler that findBundle returned for this type.
            item.handle();
            b = true;
        } else if ("char_4_bundle".compareTo(shopItem.type) == 0
                || "char_3_bundle".compareTo(shopItem.type) == 0
                || "char_timonpumba_discount".compareTo(shopItem.type) == 0
                || "char_maximus_discount".compareTo(shopItem.type) == 0) {
            GameEvents.isSupported();
            Bonuses.refresh();
            ProgressSaver.getInstance();
            ProgressSaver.onBundlePurchased(shopItem);
            b = true;
        } else if (com.solsatra.gllib.settings.FeatureFlags.isEnabled()) {
            final int index = PriceCheck.findIndex(shopItem.type);
            if (index >= 0) {
                CityManager.getCityOrPending().addCity(fromCCGift, index);
                GameEvents.isSupported();
                b = true;
                Bonuses.refresh();
            }
            else {
                b = true;
            }
        } else {
            b = true;
        }
        // Runs for every type before any dialog: the tracker is marked ready, all records are
        // saved, data syncs when online and the promo starts.
        DmkOnline.getTracker().ready = true;
        RmsManager.saveAll();
        if (DmkOnline.isOnline()) {
            DmkOnline.syncWithCode(ActionCodes.CODE_LOCAL);
        }
        PromoManager.startPromo();
        // Example: a Cash item under special flow 17 gets this dialog, and
        // DeferredPurchaseListener shows the success screen only when the dialog is opened. Every
        // other case shows the success screen at once.
        if (!b && GLLib.getSpecialFlow() == 17) {
            final String build = StringTable.getFormatter(16389).withTime(TimeUtil.toSeconds(shopItem.expiryTime))
                    .build();
            final String getString = StringTable.getString(32770);
            ScreenManager.showDialog(
                    StringTable.getFormatter(16503).withArg(shopItem.priceText).withArg(build).build(),
                    null, getString, new DeferredPurchaseListener(shopItem, listener),
                    new CancelDialogListener());
            return;
        }
        DoShowPurchaseSuccessful(shopItem, listener);
    }

    /**
     * Only one success screen runs at a time. While PackPurchaseScreen is active, the item and
     * listener are queued as a RequestListenerPair; otherwise the screen starts with the item's
     * tier, type, expiry in seconds and the listener.
     */
    static void DoShowPurchaseSuccessful(final ShopItem shopItem, final StateListener listener) {
        final PackPurchaseScreen instance2 = PackPurchaseScreen.getInstance();
        if (instance2.isActive()) {
            Log2.log(
                    "GUILayer_IAP_ShopCash.DoShowPurchaseSuccessful : Show purchase is busy, enqueue this item "
                            + shopItem);
            PackPurchaseScreen.getInstance();
            PackPurchaseScreen.queuePurchase(new RequestListenerPair(shopItem, listener));
        }
        else {
            instance2.startPurchase(shopItem.tier, shopItem.type,
                    TimeUtil.toSeconds(shopItem.expiryTime), listener);
        }
    }
    
    /**
     * Sets up the state before the store call: ShopState is paused and a loading layer is shown.
     * PurchaseCallback2 clears the pause on every result and closes the loading layer in onData.
     */
    public static void buyItem(final ShopItem item) {
        final ShopState instance = ShopState.getInstance();
        instance.paused = true;
        LoadingLayer.showWithText(StringTable.getString(16430), false);
        Log2.log("IAP: calling purchase item");
        IapStateMachine.getInstance().purchase(item, new PurchaseCallback2(item));
    }

    /**
     * Called by PurchaseCallback2 for index 7. The DirectPurchaseListener handed down to the
     * success screen or the deferred dialog calls finishPurchase when it is opened.
     */
    public static void purchaseItem(final ShopItem shopItem) {
        processPurchase(shopItem, new DirectPurchaseListener(shopItem));
    }

    /**
     * All arguments are ignored; the only call made is GameEvents.isSupported().
     */
    public static void refreshState(final int n, final int n2, final boolean b) {
        GameEvents.isSupported();
    }

    public static void finishPurchase(final ShopItem shopItem) {
        // Deactivates the code-input screen that PurchaseCallback2 opens for index 2.
        if (InputCodeScreenBase.createScreen().isActive()) {
            InputCodeScreenBase.createScreen().activateLayer(false);
        }
        final ShopState instance = ShopState.getInstance();
        final String type = shopItem.type;
        instance.dispatchPending();
        PurchaseMenu.getInstance().onPurchaseCode(shopItem.type);
    }
    
    /**
     * Returns a new copy instead of changing this layer, so pendingItem is not carried over to the
     * copy.
     */
    @Override
    public final Widget setFocusable(final boolean b) {
        return new PurchaseFlow(this, b);
    }
    
    @Override
    public final void onCommand(final int n) {
        // Commands are ignored unless ShopState is idle; -1 and any command other than 6 do
        // nothing.
        if (ShopState.getInstance().isIdle() && n != -1) {
            switch (n) {
                case 6: {
                    Analytics.track(82);
                    final ShopItem pendingItem = this.pendingItem;
                    final int op = GLLib.getSpecialFlow();
                    String buildFormat = "";
                    // b: count for the message, b2: confirm screen, b3: confirm screen with terms,
                    // n2: ask before buying
                    int b = 0;
                    boolean b2 = false;
                    boolean b3 = false;
                    int n2 = 0;
                    // Default dialog texts; some of the flows below replace one or both of them.
                    String getString = StringTable.getString(32770);
                    String s = StringTable.getString(16496);
                    final boolean android = OnlineUtils.isAndroid();
                    Log2.log("special flow " + op);
                    // The flow value picks the message format and usually sets n2. A value that no
                    // branch matches leaves n2 at 0, so the item is bought with no dialog.
                    if (op == 8 || op == 7) {
                        buildFormat = StringTable.getString(16462)
                                + " #1";
                        n2 = 1;
                    }
                    else if (op == 9) {
                        buildFormat = StringTable.getString(16462)
                                + " #1 (" + StringTable.getString(16463) + ")";
                        n2 = 1;
                    }
                    else if (android || op != 17) {
                        if (op == 2 || op == 5) {
                            buildFormat = StringTable.getString(16450);
                            b = 1;
                            n2 = 1;
                            b3 = true;
                        } else if (op == 3) {
                            final String text = StringTable.getString(16452);
                            getString = StringTable.getString(32771);
                            s = StringTable.getString(32772);
                            buildFormat = Log2.getMode() == 7 ? text + "\n" : text;
                            n2 = 1;
                        } else if (op == 4) {
                            buildFormat = StringTable.getString(16449);
                            b = 1;
                            n2 = 1;
                            b2 = true;
                        } else if (op == 6) {
                            // The count is 2 when GLLib reports item value 1 for this shop index
                            // and type, and 1 otherwise.
                            b = GLLib.getItemValue(pendingItem.indexInShop, pendingItem.type) != 1 ? 1 : 2;
                            buildFormat = StringTable.getString(16453);
                            n2 = 1;
                        } else if (op == 12) {
                            buildFormat = StringTable.getString(16462)
                                    + " #1 (" + StringTable.getString(16391) + ")";
                            n2 = 1;
                        }
                        else if (op == 10 || op == 14) {
                            buildFormat = StringTable.getString(16402);
                            s = StringTable.getString(16404);
                            getString = StringTable.getString(16403);
                            n2 = 1;
                        } else if (op == 11) {
                            buildFormat = StringTable.getString(16401);
                            getString = StringTable.getString(16400);
                            s = StringTable.getString(16399);
                            n2 = 1;
                        } else if (android || op != 16) {
                            if (op == 15) {
                                buildFormat = StringTable.getString(16451);
                                n2 = 1;
                            } else if (op == 19) {
                                buildFormat = StringTable.getString(16462)
                                        + " #1";
                                getString = StringTable.getString(16498);
                                n2 = 1;
                            } else if (op == 20) {
                                buildFormat = StringTable.getString(16499);
                                n2 = 1;
                            } else if (op == 18) {
                                // Example: a price of 49.99 uses the numbered text and 50.01 uses
                                // the other one; exactly 50 counts as the lower case.
                                if (pendingItem.price <= 50.0f) {
                                    buildFormat = StringTable.getString(16462)
                                            + " #1";
                                }
                                else {
                                    buildFormat = StringTable.getString(16500);
                                }
                                getString = StringTable.getString(16427);
                                n2 = 1;
                            }
                        }
                        else {
                            buildFormat = StringTable.getString(16462)
                                    + " #1 (" + StringTable.getString(16397) + ")\n"
                                    + StringTable.getString(16398);
                            n2 = 1;
                        }
                    }
                    else {
                        buildFormat = StringTable.getString(16497);
                        s = StringTable.getString(16404);
                        getString = StringTable.getString(16427);
                        n2 = 1;
                    }
                    if (n2 != 0) {
                        // The expiry is formatted first. The chosen format then receives, in
                        // order, extractBaseName of priceText, the count b and that expiry text.
                        final String build = StringTable.getFormatter(16389)
                                .withTime(TimeUtil.toSeconds(pendingItem.expiryTime)).build();
                        final String build2 = StringTable.formatter(buildFormat)
                                .withArg(ShopItem.extractBaseName(pendingItem.priceText)).withCount(b)
                                .withArg(build).build();
                        // The terms screen takes precedence over ConfirmScreen2. Message and
                        // listener are set on the layer object before it is activated.
                        if (b3) {
                            final ConfirmWithTermsScreen confirmWithTermsScreen = (ConfirmWithTermsScreen) ScreenManager
                                    .getLayer(86);
                            final BundleConfirmListener onStateChanged = new BundleConfirmListener(
                                    pendingItem);
                            confirmWithTermsScreen.message = build2;
                            confirmWithTermsScreen.listener = onStateChanged;
                            confirmWithTermsScreen.activateLayer(true);
                            break;
                        }
                        if (b2) {
                            final ConfirmScreen2 confirmScreen2 = (ConfirmScreen2) ScreenManager
                                    .getLayer(87);
                            final DiscountConfirmListener onStateChanged2 = new DiscountConfirmListener(
                                    pendingItem);
                            confirmScreen2.message = build2;
                            confirmScreen2.listener = onStateChanged2;
                            confirmScreen2.activateLayer(true);
                            break;
                        }
                        // Flows that need neither special screen use a plain dialog whose
                        // ItemPurchaseListener calls buyItem when opened.
                        ScreenManager.showDialog(build2, null, getString, s,
                                new ItemPurchaseListener(pendingItem), new SimpleDialogListener());
                        break;
                    } else {
                        // With n2 still 0 there is no confirmation, and the store purchase starts
                        // immediately.
                        buyItem(pendingItem);
                    }
                    break;
                }
            }
        }
    }
}
