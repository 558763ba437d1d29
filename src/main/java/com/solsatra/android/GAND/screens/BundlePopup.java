/*
 * Popup layer that offers one bundle: its reward items are laid out in equal-width slots, its
 * store price is shown against a matching "_aux" item's price with a discount percentage, and a
 * countdown runs until claiming is allowed. openBundle stores the ItemHandler and activates the
 * layer. onEnter binds the GUI components by index, then fills the popup from two sample items, or
 * on Android sends an IAP request whose BundleIapListener later calls populateItems. When store
 * items are missing or the two prices are equal, the bundle is reset and closed. onShow drives the
 * timer and the one-time switch to the claim state, and commands 10, 11 and 12 reject, buy or
 * close.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.GLLib;
import com.solsatra.net.OnlineUtils;

import java.util.ArrayList;
import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
public final class BundlePopup extends GUILayer {
    /**
     * The bundle on display. openBundle sets it before activation, and onEnter, onShow, onKeyEvent
     * and both listeners read it, so it must be non-null whenever the layer is active.
     */
    com.solsatra.android.GAND.social.ItemHandler bundle;
    private TextLabel auxPriceLabel;
    private AnimatedSprite backgroundImage;
    private AnimatedSprite bundleFrame;
    private AnimatedSprite claimGlow;
    private Button2 claimButton;
    private Button2 cancelButton;
    private Button2 priceButton;
    private TextLabel descriptionLabel;
    private TextLabel discountLabel;
    private TextLabel footer;
    private TextLabel itemNameLabel;
    /**
     * Set once onShow has applied the claim-state layout, so the 110-unit shift of the price
     * button and label 18 happens only once; this code only ever sets it to true.
     */
    private boolean labelsShown;
    private TextLabel priceLabel;
    private AnimatedSprite rewardBadge;
    private HitBox rewardPanel;
    private AnimatedSprite rewardIcon;
    /**
     * The item that command 11 passes to PurchaseFlow.buyItem. It is assigned only on the success
     * path of populateItems, where both store items exist and their prices differ.
     */
    private com.solsatra.android.GAND.social.ShopItem selectedItem;
    private AnimatedSprite slotFrame;
    private AnimatedSprite timerBar;
    private TextLabel timerLabel;
    private TextLabel titleLabel;

    public BundlePopup(int _componentIndex, short[][] _components) {
        super(_componentIndex, _components);
    }

    /**
     * Logs every item type, then returns the first item whose type matches bundleName exactly
     * (compareTo equal to 0). It returns null when nothing matches or the vector is empty, and the
     * vector itself must be non-null.
     */
    private static com.solsatra.android.GAND.social.ShopItem findItem(Vector dIAPItems, String bundleName) {
        com.solsatra.android.GAND.social.ShopItem foundItem = null;
        Log2.reservedLog("POPUP_BUNDLE : DIAPItems: ");
        for (int i = 0; i < dIAPItems.size(); i++) {
            Log2.reservedLog(((com.solsatra.android.GAND.social.ShopItem) dIAPItems.elementAt(i)).type);
        }
        for (int i2 = 0; i2 < dIAPItems.size(); i2++) {
            com.solsatra.android.GAND.social.ShopItem bundleItem = (com.solsatra.android.GAND.social.ShopItem) dIAPItems.elementAt(i2);
            if (bundleItem.type.compareTo(bundleName) == 0) {
                return bundleItem;
            }
        }
        return foundItem;
    }

    /**
     * Each bundle reward gets one slot across bundleFrame, with 15 px margins on both sides and
     * separator-width gaps between slots. For example, a frame 400 wide with a gap of 10 and 3
     * items gives (400-15-15-2*10)/3 = 116 per slot. The bundle must have at least one item,
     * because the item count is the divisor. The store list is examined only after the layout is
     * done.
     */
    final void populateItems(Vector dIAPItems) {
        AnimatedSprite slotFrame2;
        TextLabel itemNameLabel2;
        AnimatedSprite rewardIcon2;
        AnimatedSprite rewardBadge2;
        HitBox rewardPanel2;
        this.titleLabel.setTextOnly(this.bundle.getName());
        this.backgroundImage.setOpacity(150);
        ArrayList<com.solsatra.android.GAND.social.TextIds> items = this.bundle.items;
        int numItems = items.size();
        // The separator label's max width serves as the horizontal gap between slots.
        int gap = this.footer.getMaxWidth();
        int slotWidth = ((((this.bundleFrame.getWidth() - 15) - 15) - ((numItems - 1) * gap)) / numItems) | 0;
        int nextPosX = this.bundleFrame.getXPos() + 15;
        TextLabel footer2 = this.footer;
        int boxWidth = slotWidth;
        int boxX = nextPosX;
        for (int i = 0; i < numItems; i++) {
            // Slot 0 reuses the template components. Every later slot duplicates all six of them
            // and stores the copies in the last six element positions after the capacity grows by
            // six.
            if (i > 0) {
                slotFrame2 = (AnimatedSprite) this.slotFrame.duplicate(false);
                itemNameLabel2 = (TextLabel) this.itemNameLabel.duplicate(false);
                rewardIcon2 = (AnimatedSprite) this.rewardIcon.duplicate(false);
                rewardBadge2 = (AnimatedSprite) this.rewardBadge.duplicate(false);
                rewardPanel2 = (HitBox) this.rewardPanel.duplicate(false);
                footer2 = (TextLabel) this.footer.duplicate(false);
                ensureCapacity(getElementCount() + 6);
                setElement(slotFrame2, getElementCount() - 6);
                setElement(itemNameLabel2, getElementCount() - 5);
                setElement(rewardIcon2, getElementCount() - 4);
                setElement(rewardBadge2, getElementCount() - 3);
                setElement(rewardPanel2, getElementCount() - 2);
                setElement(footer2, getElementCount() - 1);
            } else {
                slotFrame2 = this.slotFrame;
                itemNameLabel2 = this.itemNameLabel;
                rewardIcon2 = this.rewardIcon;
                rewardBadge2 = this.rewardBadge;
                rewardPanel2 = this.rewardPanel;
                footer2 = this.footer;
            }
            // Types other than gems and magic keep badge frame 0 with text 0. Building and
            // decoration types take their palette from BuildingTable level values 0 and 1, and any
            // other type leaves paletteId unchanged.
            int icon = 0;
            int text = 0;
            com.solsatra.android.GAND.social.TextIds itemOut = items.get(i);
            int frameIndex = itemOut.getCategory();
            int iconId = itemOut.getIconId();
            String itemName = itemOut.getName();
            if (itemOut.type == com.solsatra.android.GAND.social.TextIds.GEMS_HASH) {
                icon = 1;
                text = 177;
                rewardIcon2.paletteId = 0;
            } else if (itemOut.type == com.solsatra.android.GAND.social.TextIds.MAGIC_HASH) {
                icon = 1;
                text = 178;
                rewardIcon2.paletteId = 0;
            } else if (itemOut.type == com.solsatra.android.GAND.social.TextIds.BUILDING_HASH) {
                rewardIcon2.paletteId = BuildingTable.getLevelValue(0);
            } else if (itemOut.type == com.solsatra.android.GAND.social.TextIds.DECORATION_HASH) {
                rewardIcon2.paletteId = BuildingTable.getLevelValue(1);
            }
            rewardBadge2.setFrame(icon);
            rewardBadge2.setProperty(7, text);
            rewardIcon2.setFrame(frameIndex);
            rewardIcon2.setProperty(7, iconId);
            itemNameLabel2.setTextOnly(itemName);
            Log2.reservedLog("Setting UI rewards for bundle: " + this.bundle.bundleName);
            Log2.reservedLog("Image Pack: " + rewardIcon2.getPaletteIndex());
            Log2.reservedLog("Image Sprite: " + rewardIcon2.getImageId());
            Log2.reservedLog("Image Frame: " + rewardIcon2.getFrameId());
            // The panel is sized and placed first, because its on-screen rect, read into the
            // shared Log2.boundsScratch, is what the icon is fitted into on the next line.
            rewardPanel2.setBoxWidth(boxWidth);
            rewardPanel2.setXPos(boxX);
            rewardPanel2.getRectOnGui(Log2.boundsScratch, 0, 0);
            rewardIcon2.fitToRect(Log2.boundsScratch, true, true, true, -1);
            slotFrame2.setOpacity(25);
            // The slot frame sits at the panel's x plus half its width; with a width of 116, that
            // is x + 58.
            slotFrame2.setXPos(rewardPanel2.getXPos() + (boxWidth >> 1));
            // Buildings and decorations show their name across the whole panel and hide the badge.
            // Other types center the name and badge together at the slot frame's x, passing
            // whether the language is 17.
            if (itemOut.type == com.solsatra.android.GAND.social.TextIds.BUILDING_HASH || itemOut.type == com.solsatra.android.GAND.social.TextIds.DECORATION_HASH) {
                itemNameLabel2.setXPos(rewardPanel2.getXPos());
                itemNameLabel2.setMaxWidth(rewardPanel2.getBoxWidth());
                itemNameLabel2.setProperty(10, 4);
                rewardBadge2.setVisible(false);
            } else {
                itemNameLabel2.setProperty(10, 1);
                ScreenManager.layoutIconTextCentered(itemNameLabel2, rewardBadge2, slotFrame2.getXPos(), StringTable.getLanguage() == 17, 15);
                rewardBadge2.setVisible(true);
            }
            // The separator sits right after the slot; the next slot starts one separator width later.
            int footerX = rewardPanel2.getBoxWidth() + boxX;
            footer2.setXPos(footerX);
            boxX = footerX + gap;
        }
        // After the loop, footer2 is the last slot's separator, which is hidden because no slot
        // follows it.
        footer2.setVisible(false);
        // A null store list still leaves the slots laid out, but the bundle is then reset and
        // closed without a dialog.
        if (dIAPItems == null) {
            Log2.reservedLog("Bundle(" + this.bundle.bundleName + ") : No items");
            hideBundle();
            return;
        }
        com.solsatra.android.GAND.social.ShopItem auxBundle = findItem(dIAPItems, this.bundle.bundleName + "_aux");
        com.solsatra.android.GAND.social.ShopItem bundleDIAPItem = findItem(dIAPItems, this.bundle.bundleName);
        // When either store item is missing or their prices are equal, the popup offers the
        // confirm dialog (only while HUD component 17 is visible), then resets and closes the
        // bundle.
        if (auxBundle == null || bundleDIAPItem == null) {
            Log2.reservedLog("Bundle(" + this.bundle.bundleName + ") , is it null? : " + bundleDIAPItem);
            Log2.reservedLog("Bundle(" + this.bundle.bundleName + ") , auxiliar bundle: " + auxBundle);
            showConfirmDialog();
            hideBundle();
        } else if (auxBundle.price == bundleDIAPItem.price) {
            Log2.reservedLog("AuxItem(" + auxBundle.price + ") and bundleItem(" + bundleDIAPItem.price + ") prices are equal, Bundle won't show");
            showConfirmDialog();
            hideBundle();
        } else {
            String priceRaw = bundleDIAPItem.priceText;
            this.priceButton.setText(com.solsatra.android.GAND.social.ShopItem.extractBaseName(priceRaw));
            this.descriptionLabel.setTextOnly(bundleDIAPItem.extraPrice);
            String priceRawAux = auxBundle.priceText;
            this.auxPriceLabel.setTextOnly(com.solsatra.android.GAND.social.ShopItem.extractBaseName(priceRawAux));
            // For language 17, both price labels are centered as a pair with 9 px between them.
            // For example, a screen width of 800 with widths 100 and 80 gives initX = (800-189)/2
            // = 305, so the aux label goes at 305 and the price label at 305+80+9 = 394.
            if (StringTable.getLanguage() == 17) {
                this.priceLabel.setAlign(1);
                int initX = (GLLib.getScreenWidth() - (this.priceLabel.measureWidth() + this.auxPriceLabel.measureWidth() + 9)) / 2;
                this.auxPriceLabel.setXPos(initX);
                this.priceLabel.setXPos(initX + this.auxPriceLabel.measureWidth() + 9);
            }
            PurchaseFlow.updateProgress(this, 15, 9);
            // Sprite 15 is placed at the horizontal midpoint of the aux price label.
            getAnimatedSprite(15).setXPos(this.auxPriceLabel.getXPos() + (this.auxPriceLabel.measureWidth() / 2));
            // The discount is 100 minus the bundle price as a percentage of the aux price,
            // truncated by the int cast. For example, prices 5.05 and 25.05 give 100 - 20.16 =
            // 79.84, which becomes 79.
            this.discountLabel.setTextOnly(StringTable.getFormatter(16448).setParam((int) (100.0f - ((100.0f * bundleDIAPItem.price) / auxBundle.price))).build());
            this.selectedItem = bundleDIAPItem;
            Log2.reservedLog("Feed applied to UI successfully");
        }
    }

    /**
     * The shared instance is whatever ScreenManager holds as layer 167.
     */
    public static BundlePopup getInstance() {
        return (BundlePopup) ScreenManager.getLayer(167);
    }

    /**
     * Resetting the ItemHandler before closing clears the bundle's state, not just the view.
     */
    private void hideBundle() {
        Log2.reservedLog("Hide and disable bundle: " + this.bundle.bundleName);
        this.bundle.reset();
        close();
    }

    /**
     * Nothing is shown unless QuickHud component 17 is visible; the message is the IAP error text
     * for -7 under title 16486.
     */
    private void showConfirmDialog() {
        if (QuickHud.getInstance().getComponent(17).isVisible()) {
            ScreenManager.showDialog(IapStateMachine.getInstance().getErrorMessage(-7), StringTable.getString(16486), null, new BundleConfirmListener2(this), new BundleDialogHandler(this));
        }
    }

    public final void addBundle(com.solsatra.android.GAND.social.ItemHandler item) { openBundle(item); }

    /**
     * Calls are ignored while the layer is already active, so a bundle on screen cannot be
     * swapped. The bundle is assigned before activation because onEnter reads it.
     */
    public final void openBundle(com.solsatra.android.GAND.social.ItemHandler item) {
        if (!getInstance().isActive()) {
            this.bundle = item;
            getInstance().activateLayer(true);
        }
    }

    @Override
    public final boolean onKeyEvent(int type, int... data) {
        boolean handled = false;
        if (type == -1) {
            if (this.bundle.isCooldownOver()) {
                onCommand(10);
            } else {
                onCommand(12);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onCommand(int command) {
        switch (command) {
            // A confirmation dialog with string 177 is shown, and BundleRejectListener does the
            // actual rejecting and saving.
            case 10:
                Analytics.trackEvent(30);
                Analytics.trackEvent(34);
                ScreenManager.showDialog(StringTable.getString(177), null, new BundleRejectListener(this), new BundleCancelHandler(this));
                return;
            case 11:
                Analytics.trackEvent(31);
                Analytics.trackEvent(34);
                PurchaseFlow.buyItem(this.selectedItem);
                return;
            case 12:
                Analytics.trackEvent(30);
                close();
                return;
            default:
                return;
        }
    }

    public final void hide() { close(); }

    /**
     * The layer is deactivated only while active, so a second call, for example from a listener
     * after hideBundle, does nothing.
     */
    public final void close() {
        if (isActive()) {
            activateLayer(false);
        }
    }

    @Override
    public final void onEnter() {
        Log2.reservedLog("Showing bundle: " + this.bundle.getName());
        reset();
        setFlag2(true);
        this.bundleFrame = getAnimatedSprite(2);
        this.footer = getTextLabel(17);
        this.slotFrame = getAnimatedSprite(19);
        this.itemNameLabel = getTextLabel(20);
        this.rewardIcon = getAnimatedSprite(21);
        this.rewardBadge = getAnimatedSprite(22);
        this.rewardPanel = getHitBox(23);
        this.claimGlow = getAnimatedSprite(5);
        this.timerBar = getAnimatedSprite(8);
        this.timerLabel = getTextLabel(7);
        this.claimButton = getComponent(10);
        this.cancelButton = getComponent(12);
        this.priceButton = getComponent(11);
        this.titleLabel = getTextLabel(6);
        this.descriptionLabel = getTextLabel(18);
        this.auxPriceLabel = getTextLabel(9);
        this.priceLabel = getTextLabel(16);
        this.discountLabel = getTextLabel(14);
        this.backgroundImage = getAnimatedSprite(13);
        if (!OnlineUtils.isAndroid()) {
            // Sample store items stand in when not running on Android.
            com.solsatra.android.GAND.social.ShopItem testItem = new com.solsatra.android.GAND.social.ShopItem(0, this.bundle.bundleName, 5, this.bundle.bundleName, 5.05f, 15.95f, "5.05euraso", "15.05euraso", 2L, 2L, "billing", "terms", "", 2, -1, "com.solsatra.dmk.phd_blunder1");
            com.solsatra.android.GAND.social.ShopItem testItem2 = new com.solsatra.android.GAND.social.ShopItem(0, this.bundle.bundleName + "_aux", 10, this.bundle.bundleName + "_aux", 25.05f, 35.95f, "25.05euraso", "35.05euraso", 2L, 2L, "billing", "terms", "", 2, -1, "com.solsatra.dmk.phd_blunder2");
            Vector<com.solsatra.android.GAND.social.ShopItem> testContents = new Vector<>();
            testContents.addElement(testItem);
            testContents.addElement(testItem2);
            populateItems(testContents);
        } else {
            setFlag16(true);
            LoadingLayer.showWithText(StringTable.getString(16384), false);
            this.timerLabel.setAlign(1);
            ScreenManager.layoutIconTextCentered(this.timerLabel, this.timerBar, GLLib.getScreenWidth() / 2, true, 15);
            // Retries are switched off on the shared state machine before this request is sent.
            IapStateMachine.getInstance().retryAllowed = false;
            IapStateMachine.getInstance().runRequest(new BundleIapListener(this));
        }
        onShow();
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        long currentStateTime;
        if (!this.bundle.isCooldownOver()) {
            currentStateTime = TimeUtil.unrotateLong(this.bundle.stateTime);
            this.timerLabel.setTextOnly(StringTable.formatTime(currentStateTime));
            this.timerLabel.setAlign(1);
            ScreenManager.layoutIconTextCentered(this.timerLabel, this.timerBar, GLLib.getScreenWidth() / 2, true, 15);
            if (!this.bundle.lastCall && currentStateTime == 0) {
                this.bundle.markRejected();
                Log2.reservedLog("Hiding bundle (time out and no last call): " + this.bundle.getName());
                close();
            }
        } else if (!this.labelsShown) {
            this.timerLabel.setTextOnly(StringTable.getString(175));
            this.timerLabel.setFormatArg(0);
            this.timerLabel.setAlign(4);
            this.timerLabel.setXPos((GLLib.getScreenWidth() - this.timerLabel.getMaxWidth()) / 2);
            this.claimGlow.setVisible(true);
            this.timerBar.setVisible(false);
            this.claimButton.setVisible(true);
            this.cancelButton.setVisible(false);
            // Both the price button and description label 18 move right by the same toFixed6(110)
            // amount, so they stay aligned.
            int xTrans = Log2.toFixed6(110);
            Position position = this.priceButton.bounds;
            position.x += (float) xTrans;
            getTextLabel(18).bounds.x += (float) xTrans;
            this.labelsShown = true;
        }
    }

    /**
     * The whole onEnter sequence runs again, rebinding components and, on Android, sending a new
     * IAP request.
     */
    public final void reload() {
        Log2.reservedLog("Reloading bundle: " + this.bundle.getName());
        onEnter();
    }
}
