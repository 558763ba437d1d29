/*
 * Runs a time-limited character bundle offer popup. startTimer records which of characters 27, 18,
 * 33 and 31 the player already owns, starts a countdown and calls show. setupLayout then asks
 * IapStateMachine for the store feed, and ProgressSaverCallback hands the feed back to
 * onBundleFeed, which picks the matching bundle with onIapFeedReceived, lays out the character
 * slots and fills the discount and price labels. The static state (countdown, owned flags,
 * per-character prices and the chosen bundle) is shared by the instance and the static hooks, and
 * save and load persist it. resetTimer ends the offer and closes the popup.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.social.PriceFormatter;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.gllib.GLLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class ProgressSaver extends GUILayer {

    /**
     * Countdown value in milliseconds, held in TimeUtil.rotateLong form and read only through
     * unrotateLong; -1 means no offer is running, and isBundleTimerSet treats any value of 0 or
     * more as set.
     */
    private static long expiry = TimeUtil.rotateLong(-1L);
    /**
     * Which characters were already owned when startTimer ran; this snapshot, not current
     * ownership, decides the bundle kind, and save and load keep it as bits 1, 2, 4 and 8.
     */
    private static boolean owned27, owned18, owned33, owned31;
    /**
     * Catalogue prices of the single characters, used for the undiscounted total; -1 means the
     * feed had no entry for that character.
     */
    private static float priceRex, pricePluto, pricePumba, priceMaximus;
    /**
     * Bundle item chosen from the last feed by onIapFeedReceived, or null when none qualifies.
     */
    static ShopItem bundleItem;
    /**
     * Type of the last bundle that onBundleFeed accepted; checkFeedForBundle looks for it in later
     * feeds.
     */
    static String premiumId = null;

    // Elements / members
    private AnimatedSprite backdrop;
    AnimatedSprite panel, slot27, slot18;
    private AnimatedSprite slot33, slot31;
    private AnimatedSprite shade;
    private AnimatedSprite glow1, glow2, glow3, glow4;
    private AnimatedSprite timerSlot;

    private TextLabel timerLabel, slot27Label, slot18Label, slot33Label, slot31Label;
    TextLabel discountLabel, nameLabel;

    Button2 buyButton;
    private Button2 confirmButton, closeButton;

    /**
     * Together with lastTimerValue, lets refreshTimer skip label updates while the countdown is
     * unchanged; setupLayout clears it to force the first update.
     */
    private boolean timerInitialized;
    private long lastTimerValue;

    /**
     * Set by show and cleared by onHide, so repeated show calls are ignored while the popup is
     * pending or open.
     */
    public boolean showRequested;
    /**
     * True when show was called with fromUser; only then does a missing bundle produce an error
     * message.
     */
    boolean forcedShow;

    /**
     * layoutSlots fills these in display order, and slotCount counts the entries in use. Because
     * layoutSlots only appends, slotCount must be reset to 0 before each layout.
     */
    AnimatedSprite[] slotSprites = new AnimatedSprite[4];
    TextLabel[] slotLabels = new TextLabel[4];
    int slotCount = 0;
    /**
     * Copied from IapStateMachine when a feed arrives; onShow rebuilds the layout once the promo
     * time reaches 0.
     */
    boolean promoPending = false;

    public ProgressSaver(int resId, short[][] layout) {
        super(resId, layout);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Events & Lifecycle
    // ═══════════════════════════════════════════════════════════════════
    void onBundleFeed(Vector vec2) {
        // Called by ProgressSaverCallback with the feed vector. Order matters: onIapFeedReceived
        // must run before bundleItem is read, and layoutSlots must run before the slot loop,
        // because slotCount comes from it.
        com.solsatra.android.GAND.engine.Log2
                .reservedLog("bundle pack retrieving info");
        ShopState.resetPurchaseFlags(vec2, 2);
        promoPending = IapStateMachine.getInstance().timeForPromo;
        onIapFeedReceived(vec2);

        StarterPack.onIapFeedReceived(vec2);
        // No qualifying bundle: close, show IAP error -7 only for a user-requested show, and end
        // the offer.
        if (bundleItem == null) {
            close();
            if (forcedShow)
                ScreenManager.showTitledMessage(IapStateMachine
                        .getInstance().getErrorMessage(-7), StringTable.getString(16486));
            resetTimer();
            return;
        }

        premiumId = bundleItem.type;
        // A non-null bundleItem means findBundleItem matched one of these four kinds, so at least
        // one slot is added and slotCount below is not zero.
        if (isFullBundle())
            layoutSlots(27, 18, 33, 31);
        else if (is3CharBundle())
            layoutSlots(18, 33, 31);
        else if (isPumbaBundle())
            layoutSlots(33);
        else if (isMaximusBundle())
            layoutSlots(31);

        final float price = bundleItem.price;
        float oldPrice = totalOldPrice();
        int pad = Log2.scaleWidth(10);
        // Panel width minus padding on both sides, split evenly; e.g. width 500 and pad 10 over 4
        // slots gives 120, with centres at panel x plus 70, 190, 310 and 430.
        int panSlotSize = (panel.getWidth() - (pad << 1)) / slotCount;
        int curLeft = (int) (pad + panel.bounds.x);
        int arrGap = getLabel(34).getMaxWidth() >> 1;

        for (int i = 0; i < slotCount; i++) {
            if (slotSprites[i] == null) break;
            int halfSlot = panSlotSize >> 1;
            int txtW = slotLabels[i].getMaxWidth();
            int cx = curLeft + halfSlot;
            slotSprites[i].bounds.x = cx;
            // Sprites 27 and 18 are moved left of the slot centre by a scaled 60 and 40; their
            // labels and the sprites at i+12, i+16 and i+20 stay centred.
            if (slotSprites[i] == slot27)      slot27.bounds.x -= Log2.scaleWidth(60);
            else if (slotSprites[i] == slot18) slot18.bounds.x -= Log2.scaleWidth(40);
            slotLabels[i].bounds.x = cx - (txtW >> 1);
            getSprite(i + 16).setVisible(true);
            getSprite(i + 16).bounds.x = cx;
            getSprite(i + 20).setVisible(true);
            getSprite(i + 20).bounds.x = cx;
            getSprite(i + 12).setVisible(true);
            getSprite(i + 12).bounds.x = cx;
            curLeft = cx + halfSlot;
            // Separator labels 34 to 36 go only between adjacent slots, so n slots show n-1 of
            // them, each centred on a boundary through arrGap.
            if (i >= 3 || i >= slotCount - 1) continue;
            getLabel(i + 34).setVisible(true);
            getLabel(i + 34).bounds.x = curLeft - arrGap;
        }

        refreshTimer();
        // The discount percent is 100 - 100*price/oldPrice, truncated to int; e.g. price 6 against
        // oldPrice 9 gives 100 - 66.67, shown as 33.
        discountLabel.setTextOnly(StringTable.getStringBuilder(16448)
                .arg(StringTable.formatInt((int) (100 - (100 * price) / oldPrice)))
                .toString());
        String priceStr;
        // nameLabel shows the summed single-character price, not the bundle price.
        priceStr = PriceFormatter.buildPriceString2(oldPrice);
        priceStr = Log2.wrapRtlText(priceStr, StringTable
                .getLanguageId() == 17);
        nameLabel.setTextOnly(priceStr);
        final String itemName = bundleItem.priceText;
        buyButton.setText(ShopItem.extractBaseName(itemName));
        getLabel(43).setTextOnly(bundleItem.extraPrice);
        // For language id 17, the two price labels are centred as a pair across the screen with a
        // 9-pixel gap: start = (screen width - (priceWidth + nameWidth + 9)) / 2, with nameLabel
        // first and label 42 after it.
        if (StringTable.getLanguageId() == 17) {
            TextLabel priceLabel = getLabel(42);
            priceLabel.setAlign(1);
            int count = priceLabel.measureWidth();
            int count2 = nameLabel.measureWidth();
            final int pricePos = (GLLib.getScreenWidth() - (count + count2 + 9)) / 2;
            nameLabel.setPosY(pricePos);
            priceLabel.setPosY(pricePos + count2 + 9);
        }
        PurchaseFlow.updateProgress(this, 40, 37);
        // Centres sprite 40 on the measured text of the old-price label.
        getSprite(40).setPosY(nameLabel.getX() + nameLabel.measureWidth() / 2);
    }

    /**
     * Reads what save writes: the countdown long, then the owned bitmask; e.g. k = 5 sets owned27
     * and owned33.
     */
    public static void load(DataInputStream dis) throws IOException {
        expiry = TimeUtil.rotateLong(dis.readLong());
        int k = dis.readInt();
        Log2.reservedLog("Loading bundle pack: "
                + TimeUtil.unrotateLong(expiry));
        Log2.reservedLog("k = " + k);
        // one bit per character that was already owned when the timer started
        owned31 = (k & 8) != 0;
        owned33 = (k & 4) != 0;
        owned18 = (k & 2) != 0;
        owned27 = (k & 1) != 0;
    }

    /**
     * Stores the countdown unrotated, so load can rotate it again.
     */
    public static void save(DataOutputStream s) throws IOException {
        Log2.reservedLog("Saving bundle pack time: "
                + TimeUtil.unrotateLong(expiry));
        s.writeLong(TimeUtil.unrotateLong(expiry));
        s.writeInt((owned27 ? 1 : 0x0)
                | (owned18 ? 2 : 0x0)
                | (owned33 ? 4 : 0x0)
                | (owned31 ? 8 : 0x0));
    }

    public static void setStarterPackTime(long value) { setExpiry(value); }

    public static void setExpiry(long value) {
        expiry = TimeUtil.rotateLong(value);
    }

    /**
     * setUnitsOwned marks the bundle's characters only when the quest manager is ready; the
     * multiplier step, the end of the offer and the exit to the map happen either way.
     */
    public static void onBundlePurchased(ShopItem packItem) {
        Analytics.logEvent(82);
        if (CatalogHolder.questManager.isReady()) {
            if ("char_4_bundle".compareTo(packItem.type) == 0)
                CityManager.getCityOrPending().setUnitsOwned(false, 27, 18, 33, 31);
            else if ("char_3_bundle".compareTo(packItem.type) == 0)
                CityManager.getCityOrPending().setUnitsOwned(false,18,33,31);
            else if ("char_timonpumba_discount".compareTo(packItem.type) == 0)
                CityManager.getCityOrPending().setUnitsOwned(false,33);
            else if ("char_maximus_discount".compareTo(packItem.type) == 0)
                CityManager.getCityOrPending().setUnitsOwned(false,31);
        }
        Bonuses.stepMultiplier();
        resetTimer();
        BuildingScreen.getInstance().exitToMap(1, -1);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Bundle state accessors
    // ═══════════════════════════════════════════════════════════════════

    private static boolean ownsItem(int character) {
        // Checks current ownership by asking DmkOnline about the item name PriceCheck returns for
        // the character id; unlike the owned flags, this is not a snapshot.
        String id = PriceCheck.getItemName(character);
        return DmkOnline.getInstance().hasItem(id);
    }

    /**
     * The four kinds follow the owned snapshot: none owned, only 27 owned, only 18 owned, or only
     * 33 owned. Any other combination matches no kind, so no bundle is offered.
     */
    static boolean isFullBundle() {
        return !owned31 && !owned27 && !owned33 && !owned18;
    }

    static boolean is3CharBundle() {
        return !owned31 && owned27 && !owned33 && !owned18;
    }

    static boolean isPumbaBundle() {
        return !owned31 && !owned27 && !owned33 && owned18;
    }

    static boolean isMaximusBundle() {
        return !owned31 && !owned27 && owned33 && !owned18;
    }

    /**
     * A price still at -1 means the feed lacked that character. Only the characters of the current
     * kind are checked, and when no kind matches the result is false.
     */
    private static boolean hasAllPrices() {
        boolean valid = false;
        if (isFullBundle()) {
            Log2.reservedLog("FULLBUNDLE: ");
            Log2.reservedLog("Rex price: " + priceRex);
            Log2.reservedLog("Pluto price: " + pricePluto);
            Log2.reservedLog("Pumba price: " + pricePumba);
            Log2.reservedLog("Max price: " + priceMaximus);
            valid = priceRex >= 0 && pricePluto >= 0 && pricePumba >= 0
                    && priceMaximus >= 0;
        } else if (is3CharBundle()) {
            Log2.reservedLog("3BUNDLE: ");
            Log2.reservedLog("Pluto price: " + pricePluto);
            Log2.reservedLog("Pumba price: " + pricePumba);
            Log2.reservedLog("Max price: " + priceMaximus);
            valid = pricePluto >= 0 && pricePumba >= 0 && priceMaximus >= 0;
        } else if (isPumbaBundle()) {
            Log2.reservedLog("PUMBABUNDLE: ");
            Log2.reservedLog("Pumba price: " + pricePumba);
            valid = pricePumba >= 0;
        } else if (isMaximusBundle()) {
            Log2.reservedLog("MAXIMUSBUNDLE: ");
            Log2.reservedLog("Max price: " + priceMaximus);
            valid = priceMaximus >= 0;
        }
        return valid;
    }

    public static boolean isBundleTimerSet() {
        return TimeUtil.unrotateLong(expiry) >= 0;
    }

    public static long getRemainingTime() {
        return TimeUtil.unrotateLong(expiry);
    }

    /**
     * Undiscounted total of the current kind's characters; 0 when no kind matches.
     */
    static float totalOldPrice() {
        if (isFullBundle())
            return priceRex + pricePluto + pricePumba + priceMaximus;
        if (is3CharBundle())
            return pricePluto + pricePumba + priceMaximus;
        if (isPumbaBundle())
            return pricePumba;
        if (isMaximusBundle()) return priceMaximus;
        return 0;
    }

    private static void updatePrices(Vector catalog) {
        // Starting from -1 lets hasAllPrices spot characters that the feed does not list.
        priceRex     = priceMaximus = priceMaximus = pricePluto = pricePumba = -1;
        Log2.reservedLog("Updating prices for char within bundles....");
        ShopItem charItem;
        for (int i = 0; catalog != null && i < catalog.size(); i++) {
            charItem = (ShopItem) catalog.elementAt(i);
            if (charItem.type.compareTo("char_rex") == 0) {
                // A positive oldPrice takes precedence over price; e.g. oldPrice 0 and price 4.99
                // gives 4.99.
                priceRex = charItem.oldPrice > 0 ? charItem.oldPrice : charItem.price;
                Log2.reservedLog("Rex price: " + priceRex);
            } else if (charItem.type.compareTo("char_pluto") == 0) {
                pricePluto = charItem.oldPrice > 0 ? charItem.oldPrice : charItem.price;
                Log2.reservedLog("Pluto price: " + pricePluto);
            } else if (charItem.type.compareTo("char_timonpumba") == 0) {
                pricePumba = charItem.oldPrice > 0 ? charItem.oldPrice : charItem.price;
                Log2.reservedLog("Pumba price: " + pricePumba);
            } else if (charItem.type.compareTo("char_maximus") == 0) {
                priceMaximus = charItem.oldPrice > 0 ? charItem.oldPrice : charItem.price;
                Log2.reservedLog("Maximus price: " + priceMaximus);
            }
        }

    }

    /**
     * Hides all slot labels and separators, then shows the given characters in argument order and
     * appends each sprite and label to the slot arrays; ids other than 27, 18, 33 and 31 are
     * skipped.
     */
    private void layoutSlots(int... characters) {
        slot27Label.setVisible(false);
        slot18Label.setVisible(false);
        slot33Label.setVisible(false);
        slot31Label.setVisible(false);
        getLabel(34).setVisible(false);
        getLabel(35).setVisible(false);
        getLabel(36).setVisible(false);

        int cnt = characters.length;
        for (int i = 0; i < cnt; i++) {
            switch (characters[i]) {
                case 27:
                    slot27.setVisible(true);
                    slot27Label.setVisible(true);
                    slotSprites[slotCount] = slot27;
                    slotLabels[slotCount++] = slot27Label;
                    break;
                case 18:
                    slot18.setVisible(true);
                    slot18Label.setVisible(true);
                    slotSprites[slotCount] = slot18;
                    slotLabels[slotCount++] = slot18Label;
                    break;
                case 33:
                    slot33.setVisible(true);
                    slot33Label.setVisible(true);
                    slotSprites[slotCount] = slot33;
                    slotLabels[slotCount++] = slot33Label;
                    break;
                case 31:
                    slot31.setVisible(true);
                    slot31Label.setVisible(true);
                    slotSprites[slotCount] = slot31;
                    slotLabels[slotCount++] = slot31Label;
                    break;
            }
        }
    }

    /**
     * With time left, replaces label 6 with the countdown text. At zero or below, it switches to
     * the expired look: the confirm button replaces the close button, and the buy button and label
     * 43 shift right by toFixed6(110). refreshTimer calls this only when the value has changed, so
     * an unchanged value does not shift them again.
     */
    private void updateTimerLabel(long ms) {
        if (ms > 0) {
            if (getLabel(6).isVisible()) {
                getLabel(6).setVisible(false);
                timerLabel.setVisible(true);
            }
            timerLabel.setTextOnly(StringTable.formatTime(ms));
            ScreenManager.layoutIconTextCentered(
                    timerLabel, shade,(int)  timerSlot.bounds.x,
                    true,  Log2.scaleWidth(15));
        } else {
            getLabel(6).setVisible(true);
            timerLabel.setVisible(false);
            timerSlot.setValueAt(7, 60);
            shade.setVisible(false);
            confirmButton.setVisible(true);
            closeButton.setVisible(false);
            int shift = Log2.toFixed6(110);
            buyButton.bounds.x += shift;
            getLabel(43).bounds.x += Log2.toFixed6(110);
        }
    }

    /**
     * Static, so it can process a feed without the popup. bundleItem stays non-null only if the
     * feed has the current kind's bundle, every price of that kind, and a summed old price
     * strictly above the bundle price; e.g. 9.99 against 9.99 is dropped.
     */
    public static void onIapFeedReceived(Vector catalog) {
        Log2.reservedLog("BundlePack : OnIapFeedReceived");
        bundleItem = null;
        if (catalog == null || (bundleItem = findBundleItem(catalog)) == null)
            return;

        /*
         * If any of the characters in the bundle has no price in the feed,
         * give up.
         */
        updatePrices(catalog);
        if (!hasAllPrices()) {
            bundleItem = null;
            Log2.reservedLog("PopUp_Premium_Chars -> null bundle 1");
            return;
        }
        float price = bundleItem.price;
        float oldPrice = totalOldPrice();
        Log2.reservedLog("bundle old price " + oldPrice + ", price " + price);
        if (oldPrice <= price) {
            bundleItem = null;
            Log2.reservedLog("PopUp_Premium_Chars -> null bundle 2");
        }
    }

    /**
     * Returns the first catalogue item whose type is the bundle id for the current kind.
     */
    private static ShopItem findBundleItem(Vector catalog) {
        for (int i = 0; catalog != null && i < catalog.size(); i++) {
            ShopItem item = (ShopItem) catalog.elementAt(i);
            if ((isFullBundle() && item.type.compareTo("char_4_bundle") == 0)
                    || (is3CharBundle() && item.type
                            .compareTo("char_3_bundle") == 0)
                    || (isPumbaBundle() && item.type
                            .compareTo("char_timonpumba_discount") == 0)
                    || (isMaximusBundle() && item.type
                            .compareTo("char_maximus_discount") == 0))
                return item;
        }
        return null;
    }

    public static void checkFeedForBundle(Vector catalog) {
        boolean bFound = false;
        // Does nothing unless an offer is set and onBundleFeed has recorded a bundle type.
        if (!isBundleTimerSet() || premiumId == null) return;
        for (int i = 0; i < catalog.size(); i++) {
            ShopItem item = (ShopItem) catalog.elementAt(i);
            if (item.type.compareTo(premiumId) == 0) {
                bFound = true;
                break;
            }
        }

        // Premium bundle is not present in current feed -> no time.
        if (!bFound) {
            Log2.reservedLog("Premium bundle is not present in feed -> DISABLED");
            resetTimer();
        }
    }
    /**
     * Ends a running offer as soon as the player owns any character the current kind would sell;
     * this is checked live, not against the snapshot.
     */
    public static void disableIfOwned() {
        if (TimeUtil.unrotateLong(expiry) < 0) return;
        if (isFullBundle()) {
            if (ownsItem(27) || ownsItem(18)
                    || ownsItem(33) || ownsItem(31))
                resetTimer();
        }
        else if (is3CharBundle()) {
            if (ownsItem(18) || ownsItem(33)
                    || ownsItem(31))
                resetTimer();
        } else if (isPumbaBundle()) {
            if (ownsItem(33))
                resetTimer();
        } else if (isMaximusBundle()) {
            if (ownsItem(31))
                resetTimer();
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Instance access & visibility
    // ═══════════════════════════════════════════════════════════════════

    public static ProgressSaver getInstance() {
        // Looks up the shared layer 132 from ScreenManager; resetTimer checks the result for null.
        return (ProgressSaver) ScreenManager.getLayer(132);
    }

    final void showIfNotShowing() {
        if (!isActive()) activateLayer(true);
    }

    public static void resetTimer() {
        // Storing -1 makes isBundleTimerSet false; the popup is then closed if open.
        expiry = TimeUtil.rotateLong(-1L);
        if (getInstance() != null && getInstance().isActive())
            getInstance().close();
    }

    public static void disableBundle() {
        resetTimer();
    }

    public static long getRemainingMillis() {
        // Unlike getRemainingTime, returns 0 instead of -1 when no offer is set.
        long expiryMs = TimeUtil.unrotateLong(expiry);
        return expiryMs >= 0 ? expiryMs : 0;
    }

    final void refreshTimer() {
        long remaining = TimeUtil.unrotateLong(expiry);
        if (!timerInitialized || lastTimerValue != remaining) {
            timerInitialized = true;
            lastTimerValue = remaining;
            updateTimerLabel(remaining);
        }
    }

    
    // ═══════════════════════════════════════════════════════════════════
    //  Key events & navigation
    // ═══════════════════════════════════════════════════════════════════

    @Override
    public final boolean onKeyEvent(int key, int... params) {
        // Back key (-1): in the expired state, where confirmButton is visible, it acts as command
        // 38; otherwise it closes through command 8.
        if (key == -1) {
            if (confirmButton.isVisible()) onCommand(38);
            else onCommand(8);
            return true;
        }
        return false;
    }

    
    // ═══════════════════════════════════════════════════════════════════
    //  Show / close lifecycle
    // ═══════════════════════════════════════════════════════════════════

    public final void show(boolean fromUser) {
        if (showRequested) return;
        forcedShow = fromUser;
        showRequested = true;
        TycoonGameState.getInstance();
        // While the user is busy, a ProgressSaverRefresher is queued to open the layer later;
        // otherwise the layer opens now.
        if (TycoonGameState.isUserBusy()) ScreenManager
                .enqueueDialog(new ProgressSaverRefresher(this));
        else showIfNotShowing();
    }

    @Override
    public final void onCommand(int cmd) {
        switch (cmd) {
            case 8:
                Analytics.logEvent(30);
                close();
                break;
            case 38:
                Analytics
                        .logEvent(30);
                // ProgressSaverListener.onOpen ends the offer for this dialog.
                ScreenManager.showDialog(
                        StringTable.getString(177),
                        null, new ProgressSaverListener(this),
                        new ProgressSaverConflictSolver(this));
                break;
            case 39:
                // Buys the bundle chosen from the last feed.
                PurchaseFlow.buyItem(bundleItem);
                break;
        }
    }

    @Override
    public final void onEnter() {
        setupLayout();
    }

    @Override
    public final void onHide() {
        showRequested = false;
        // A countdown of exactly 0 becomes -1 on hide, so isBundleTimerSet then reports no offer.
        if (TimeUtil.unrotateLong(expiry) == 0)
            expiry = TimeUtil.rotateLong(-1L);
    }

    public final void close() {
        if (isActive()) activateLayer(false);
    }

    public final void hide() { close(); }

    public final void reload() { setupLayout(); }

    @Override
    public final void onShow() {
        refreshTimer();
        // When a promo was pending at feed time and its time has run out, the layout and feed are
        // fetched again, once.
        if (promoPending
                && IapStateMachine.getInstance().getPromoTime() == 0) {
            setupLayout();
            promoPending = false;
        }
    }

    /**
     * Rebinds the widgets, clears the slot count and prices, then starts the feed request whose
     * result reaches onBundleFeed through ProgressSaverCallback; the clearing must come before the
     * request.
     */
    public final void setupLayout() {
        Analytics.logEvent(34);
        reset();
        setFlag2(true);
        timerInitialized = false;
        panel        = getSprite(2);
        slot27        = getSprite(25);
        slot18        = getSprite(26);
        slot33        = getSprite(27);
        slot31        = getSprite(28);
        glow2    = getSprite(13);
        glow1    = getSprite(12);
        glow3    = getSprite(14);
        glow4    = getSprite(15);
        shade        = getSprite(11);
        backdrop     = getSprite(9);
        timerSlot    = getSprite(4);
        timerLabel   = getLabel(5);
        slot27Label  = getLabel(30);
        slot18Label  = getLabel(31);
        slot33Label  = getLabel(32);
        slot31Label  = getLabel(33);
        discountLabel = getLabel(10);
        nameLabel = getLabel(37);
        buyButton    = getComponent(39);
        confirmButton = getComponent(38);
        closeButton  = getComponent(8);

        backdrop.setOpacity(150);
        shade.setOpacity(130);

        slot33.setOpacity(75);
        glow1.setOpacity(25);
        glow2.setOpacity(25);
        glow3.setOpacity(25);
        glow4.setOpacity(25);
        timerLabel.setAlign(1);
        slotCount = 0;

        priceRex = pricePluto = pricePumba = priceMaximus  = -1;

        setFlag16(true);
        LoadingLayer.showWithText(StringTable.getString(16384), false);
        IapStateMachine.getInstance().retryAllowed = false;
        com.solsatra.callback.ResultCallback callback = new ProgressSaverCallback(this);
        // Retries are turned off just before this request; the callback decides the result on the
        // first answer.
        IapStateMachine.getInstance().runRequest(callback);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Timer trigger & option selection
    // ═══════════════════════════════════════════════════════════════════

    public final void startTimer() {
        // Starts only when no offer exists. It records ownership, then gives the full and
        // three-character kinds 86400000 ms (24 hours) and the two single-character kinds 14400000
        // ms (4 hours); any other ownership mix starts nothing and shows nothing.
        if (TimeUtil.unrotateLong(expiry) == -1L) {
            owned27 = ownsItem(27);
            owned18 = ownsItem(18);
            owned33 = ownsItem(33);
            owned31 = ownsItem(31);
            if (isFullBundle() || is3CharBundle())
                expiry = TimeUtil.rotateLong(86400000);
            else if (isPumbaBundle() || isMaximusBundle())
                expiry = TimeUtil.rotateLong(14400000);
            else
                return;
            show(false);
        }
    }
}
