/*
 * Drives the panel for buying or upgrading one city item, identified by itemId and slotIndex,
 * which openFor stores before the layer is activated. onEnter picks buy mode (0) or upgrade mode
 * (1), fills the price label and up to three requirement rows, then compacts the layout to the
 * rows in use. Presses of the main button (command 20) spend currency through PointsCost, use a
 * free unlock or upgrade the existing building. The store flow runs through startPurchaseFlow,
 * whose ShopCallback calls back into showProducts, closeIfOwned and disableBuyButton;
 * purchasePending links the two halves while a store request is open.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

import java.util.Vector;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class PurchaseMenu extends GUILayer
{
    /**
     * 0 while buying a new item, 1 while upgrading an owned one; set by onEnter and read by
     * onCommand, onShow and ShopCallback.
     */
    int mode;
    int itemId;
    int slotIndex;
    /**
     * True from startPurchaseFlow until ShopCallback gets data or an error status; while set,
     * onShow skips its logging.
     */
    boolean purchasePending;
    /**
     * Store product matched by showProducts; onEnter resets it to null so a match from an earlier
     * opening cannot pass the null check there.
     */
    ShopItem selectedProduct;
    /**
     * Number of filled requirement rows, 0 to 3; only the first rowCount entries of itemIds and
     * itemCounts are current.
     */
    private int rowCount;
    /**
     * Requirement item ids and counts per row, kept in TimeUtil-encoded form and decoded on every
     * read.
     */
    private int[] itemIds;
    private int[] itemCounts;

    PurchaseMenu(final int n, final short[][] array) {
        super(n, array);
        this.itemIds = new int[3];
        this.itemCounts = new int[3];
    }

    // Shows the store product matching this item, with its discount if any
    void showProducts(final Vector vector) {
        // A null list leaves the panel unchanged. Otherwise the first purchasable product whose
        // type equals this item's product id is kept, and with no match the buy button is
        // disabled.
        if (vector != null) {
            final Vector filterPurchasable = ShopState.filterPurchasable(vector);
            for (int i = 0; i < filterPurchasable.size(); ++i) {
                final ShopItem shopItem = (ShopItem) filterPurchasable.elementAt(i);
                if (shopItem.type.compareTo(PriceCheck.getProductId(this.itemId)) == 0) {
                    this.selectedProduct = shopItem;
                    break;
                }
            }
            if (this.selectedProduct == null) {
                this.disableBuyButton();
                return;
            }
            PurchaseMenu2.getTemplate();
            // The discount is stored as a negative number, so it is negated; e.g. priceDiscount
            // -30 gives 30, which shows sale elements 23 to 29 and formats 30 into label 26. A
            // stored value of zero or more hides them.
            final int priceDiscount = -this.selectedProduct.priceDiscount;
            if (priceDiscount > 0) {
                this.getElement(28).setVisible(true);
                this.getElement(29).setVisible(true);
                this.getElement(23).setVisible(true);
                this.getElement(24).setVisible(true);
                this.getElement(26).setVisible(true);
                this.getElement(25).setVisible(true);
                this.getElement(27).setVisible(true);
                this.getLabel(26).setTextOnly(StringTable.getFormatter(16448).withInt(priceDiscount).build());
                final TextLabel label = this.getLabel(23);
                PurchaseMenu2.getTemplate();
                label.setTextOnly(ShopItem.extractBaseName(this.selectedProduct.currencyCode));
                // Label 29 shows the remaining promotion time taken from the state machine.
                final String r = StringTable.formatTime(IapStateMachine.getInstance().getPromoTime());
                this.getLabel(29).setTextOnly(r);
                PurchaseFlow.updateProgress(this, 24, 23);
            } else {
                this.getElement(28).setVisible(false);
                this.getElement(29).setVisible(false);
                this.getElement(23).setVisible(false);
                this.getElement(24).setVisible(false);
                this.getElement(26).setVisible(false);
                this.getElement(25).setVisible(false);
                this.getElement(27).setVisible(false);
            }
            UserAge.alwaysTrueS();
            this.getElement(30).setVisible(false);
            // The buy button takes the product's price text and is re-enabled, undoing the
            // disabling done when the store flow started.
            this.getButton(20).setText(ShopItem.extractBaseName(this.selectedProduct.priceText));
            this.getLabel(3).setTextOnly(this.selectedProduct.extraPrice);
            this.getLabel(3).setVisible(true);
            this.getButton(20).setEnabled(true);
        }
    }

    // Closes the menu and related screens when the item is already owned
    boolean closeIfOwned() {
        boolean closed = false;
        // Same owned test as onEnter's mode choice, except that the building is looked up only in
        // the current city. When it holds, the panel closes and the building screen returns to its
        // info buttons; a true result tells ShopCallback to stop handling the store result.
        if (ShopManager.checkSlot(1, this.slotIndex) || CityManager.getCurrentCity().findBuildingByType(this.itemId) != null) {
            this.close();
            BuildingScreen.getInstance().setUpgradeVisible(false);
            ActionBarScreen.getInstance().hide();
            BuildingScreen.getInstance().showInfoButtons();
            closed = true;
        }
        return closed;
    }

    // Opens the item picker for the given requirement row
    private void drawSlot(int row) {
        ItemSelectScreen.getInstance().hideIfShown();
        // Row ids are encoded, so the picker receives the decoded item id, anchored at the row
        // button's y and bounded by the top and bottom of panel sprite 0.
        final int encodedId = this.itemIds[row];
        final int slotItem = TimeUtil.decode(encodedId);
        final int buttonY = (int) this.getButton(row + 4).bounds.y;
        final int yPos = this.getSprite(0).getYPos();
        int height = this.getSprite(0).getHeight();
        ItemSelectScreen.getInstance().openAt(slotItem, this.itemId, buttonY, yPos, height + yPos);
    }

    public static PurchaseMenu getInstance() {
        // The panel is registered as layer 158; the cast holds only while that layer is this
        // class.
        return (PurchaseMenu) ScreenManager.getLayer(158);
    }

    private void layoutRows() {
        // With no rows, sprite 0 is cut down to twice the distance from the buy button's centre to
        // the sprite's bottom, keeping the bottom edge; e.g. sprite y 100, height 300 (bottom 400)
        // and a 40-high button at y 350 (centre 370) give offset 30, new y 340 and height 60.
        if (this.rowCount == 0) {
            final AnimatedSprite sprite = this.getSprite(0);
            final Button2 button = this.getButton(20);
            final int offset = (int) ((float) (sprite.getYPos() + sprite.getHeight()) - (button.getHeight() / 2 + button.bounds.y));
            sprite.setPosY(sprite.getYPos() + sprite.getHeight() - (offset << 1));
            sprite.setSrcHeight(offset << 1);
        }
        else if (this.rowCount < 3) {
            final int rowSpacing = GLUtil.scaleLength((int) (this.getElement(4).bounds.y - this.getElement(0).bounds.y));
            final int gap = (int) (this.getElement(4).bounds.y - this.getElement(1).bounds.y) - this.getButton(4).getHeight() / 2;
            // E.g. rowCount 1 gives missing 2, so row 0's button, label, check sprite, region and
            // icon take slot 2's bounds, and the shift is twice the row spacing plus twice the
            // gap.
            final int missing = 3 - this.rowCount;
            for (int i = 0; i < this.rowCount; ++i) {
                this.getElement(i + 4).bounds.set(this.getElement(i + 4 + missing).bounds);
                this.getElement(i + 16).bounds.set(this.getElement(i + 16 + missing).bounds);
                this.getElement(i + 13).bounds.set(this.getElement(i + 13 + missing).bounds);
                this.getElement(i + 7).bounds.set(this.getElement(i + 7 + missing).bounds);
                this.getElement(i + 10).bounds.set(this.getElement(i + 10 + missing).bounds);
            }
            final AnimatedSprite sprite = this.getSprite(0);
            sprite.setPosY(sprite.getYPos() + rowSpacing * missing + gap * missing);
            sprite.setSrcHeight(sprite.getSrcY() - rowSpacing * missing - gap * missing);
            this.getElement(1).bounds.y += (float) (rowSpacing * missing + gap * missing);
            this.getElement(2).bounds.y += (float) (rowSpacing * missing + gap * missing);
        }
    }
    
    /**
     * Text 33040 replaces the price and the price label is hidden; showProducts or ShopCallback's
     * product-list branch enables the button again.
     */
    final void disableBuyButton() {
        this.getButton(20).setTextId(33040);
        this.getButton(20).setEnabled(false);
        this.getLabel(3).setVisible(false);
    }
    
    // Finalizes the purchase of the current item
    final void completePurchase() {
        // Clears the item's flag in the city, reports the item to the ad manager only when it
        // exists and is initialized, marks the product bought online and switches the building
        // screen to upgrade mode. Marking it bought makes the next button press take the
        // already-purchased branch in onCommand.
        final String productId = PriceCheck.getProductId(this.itemId);
        CityManager.getCityOrPending().setItemFlag(false, this.itemId);
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.onItemPurchased(this.itemId);
        }
        DmkOnline.getInstance().markPurchased(productId);
        BuildingScreen.getInstance().showUpgradeMode(this.itemId);
    }
    
    public final void onPurchaseCode(final String s) {
        // Codes arriving while the panel is inactive are dropped.
        if (!this.isActive()) {
            return;
        }
        // Only a code of valid form that also verifies for this item unlocks it; any other code
        // restarts the store flow.
        if (PriceCheck.isValidCode(s)) {
            if (PriceCheck.verify(this.itemId, s)) {
                BuildingScreen.getInstance().showUpgradeMode(this.itemId);
            } else {
                this.startPurchaseFlow();
            }
        }
        else {
            this.startPurchaseFlow();
        }
    }

    /**
     * Stores the item and slot that onEnter, closeIfOwned and onCommand read, then activates the
     * layer.
     */
    public final void openFor(final int itemId, final int slotIndex) {
        this.itemId = itemId;
        this.slotIndex = slotIndex;
        this.activateLayer(true);
    }

    @Override
    public final void onCommand(final int n) {
        // Commands are ignored unless the building screen is active, and -1 is never handled.
        if (!BuildingScreen.getInstance().isActive2() || n == -1) {
            return;
        }
        switch (n) {
            // Commands 4 to 6 are the three requirement row buttons.
            case 4: {
                this.drawSlot(0);
                break;
            }
            case 5: {
                this.drawSlot(1);
                break;
            }
            case 6: {
                this.drawSlot(2);
                break;
            }
            // Main button. In buy mode a store item already bought online is just unlocked;
            // otherwise its cost, the item's sprite index, is charged through Inventory.spend with
            // a PointsCost, which can also finish the purchase through its onPause.
            case 20: {
                if (this.mode == 0) {
                    if (PriceCheck.isStoreItem(this.itemId)) {
                        final String productId = PriceCheck.getProductId(this.itemId);
                        if (DmkOnline.getInstance().isPurchased(productId)) {
                            CityManager.getCityOrPending().setItemFlag(false, this.itemId);
                            BuildingScreen.getInstance().showUpgradeMode(this.itemId);
                            break;
                        }
                        GameEvents.logEvent();
                        final int spriteIndex = CharacterDefinitions.getSpriteIndex(this.itemId);
                        // A true result completes the purchase at once; otherwise only the failure
                        // is recorded.
                        if (Inventory.spend(spriteIndex, new PointsCost(this, spriteIndex))) {
                            this.completePurchase();
                            break;
                        }
                        Analytics.record(33);
                    }
                    else {
                        // Non-store items need a free unlock; without one the bonus quest screen
                        // opens for the item, and with one it is used up, the item is registered
                        // in the current city and the game is saved.
                        if (!Inventory.hasFreeUnlock(this.itemId)) {
                            BonusQuestScreen.getInstance().startNormal(this.itemId);
                            break;
                        }
                        Analytics.record(35);
                        Inventory.useFreeUnlock(this.itemId);
                        CityManager.getCurrentCity().registerItem(this.itemId);
                        BuildingScreen.getInstance().showUpgradeMode(this.itemId);
                        RmsManager.save();
                    }
                }
                else {
                    // Upgrade mode. If any tutorial flag is set, camera scrolling and zoom, the
                    // HUD, the game menu and the building screen buttons are restored before the
                    // upgrade is tried.
                    if (PlayerProfile.getInstance().tutorialActive || PlayerProfile.getInstance().tutorialUpgradePending || PlayerProfile.getInstance().tutorialUpgradeActive) {
                        final com.solsatra.android.GAND.city.CityManager currentCity = CityManager.getCurrentCity();
                        Camera.setCanScrollX(true);
                        Camera.setCanScrollY(true);
                        Camera.setCanZoom(true);
                        com.solsatra.android.GAND.city.CityManager.setKtFlag(false);
                        CityManager.setItemsFlag(true);
                        (QuickHud.getInstance()).enableHud();
                        ((GameMenuScreen) ScreenManager.getLayer(1)).setOpen(true);
                        ((GameMenuScreen) ScreenManager.getLayer(1)).setOpen(true);
                        BuildingScreen.getInstance().getButton(6).setEnabled(true);
                        BuildingScreen.getInstance().getButton(5).setEnabled(true);
                        BuildingScreen.getInstance().clearFlag1(false);
                    }
                    // No building of this type in the city or pending city means there is nothing
                    // to upgrade.
                    final Pedestrian building = CityManager.getCityOrPending().findBuildingByType(this.itemId);
                    if (building == null) {
                        break;
                    }
                    // Levels are encoded, so the next level is decode(level) + 1; e.g. a decoded
                    // level of 2 tries level 3. If the building cannot reach it, the premium bonus
                    // quest screen opens instead.
                    if (!building.canUpgradeTo(TimeUtil.decode(building.level) + 1)) {
                        Analytics.record(33);
                        BonusQuestScreen.getInstance().startPremium(this.itemId);
                        break;
                    }
                    Analytics.record(31);
                    // The upgrade is followed by onUpgraded, a switch of the building screen to
                    // buy mode, and a save.
                    building.upgradeTo(TimeUtil.decode(building.level) + 1);
                    building.onUpgraded();
                    BuildingScreen.getInstance().showBuyMode(this.itemId);
                    RmsManager.save();
                    // Finishing an upgrade during the upgrade tutorial clears both tutorial flags
                    // and sends event 167.
                    if (PlayerProfile.getInstance().tutorialUpgradePending || PlayerProfile.getInstance().tutorialUpgradeActive) {
                        PlayerProfile.getInstance().tutorialUpgradePending = false;
                        PlayerProfile.getInstance().tutorialUpgradeActive = false;
                        CatalogHolder.instance.sendEvent(167, 19, -1, -1, -1);
                    }
                }
                break;
            }
        }
    }

    /**
     * Refreshes the row for item type n after its held count changes: the first row whose decoded
     * id equals n gets the same check mark and progress text that onEnter builds. Does nothing
     * while inactive or when no row matches.
     */
    public final void updateSlotPrice(final int n) {
        if (this.isActive()) {
            for (int i = 0; i < this.rowCount; ++i) {
                if (TimeUtil.decode(this.itemIds[i]) == n) {
                    final TextLabel label = this.getLabel(i + 16);
                    final int required = TimeUtil.decode(this.itemCounts[i]);
                    final int owned = Inventory.getCount(n);
                    // A met requirement shows the check sprite, disables and unlocks the row
                    // button and sets the label's format argument to 14.
                    if (owned >= required) {
                        this.getSprite(i + 13).setVisible(true);
                        this.getButton(i + 4).setEnabled(false);
                        this.getButton(i + 4).setLocked(false);
                        label.setFormatArg(14);
                    }
                    final boolean altFontTest = StringTable.getLanguage() == 17;
                    String s;
                    // Held counts above the requirement are shown capped, e.g. 5 held of 3
                    // required is formatted as 3 of 3.
                    if (owned < required) {
                        s = CatalogHolder.formatProgress(owned, required, altFontTest);
                    } else {
                        s = CatalogHolder.formatProgress(required, required, altFontTest);
                    }
                    label.setTextOnly(s);
                    break;
                }
            }
        }
    }

    public final void show(boolean shown) { this.activateLayer(shown); }

    public final void close() {
        if (this.isActive()) {
            this.activateLayer(false);
        }
    }

    @Override
    public final void onEnter() {
        // Shifts the panel right by the cutout inset scaled from the base width to the screen
        // width; e.g. a 1920-wide screen, base width 960 and inset 20 add 40 to x.
        final float scale = (float) GLLib.getScreenWidth() / AppPaths.getBaseWidth();
        final Position bounds = getInstance().bounds;
        bounds.x += scale * AppPaths.cutoutInset;
        this.selectedProduct = null;
        this.purchasePending = false;
        final Pedestrian building = CityManager.getCityOrPending().findBuildingByType(this.itemId);
        int i = 0;
        // An item counts as owned when the slot 1 check passes for slotIndex or a building of this
        // type exists; owned items open in upgrade mode.
        if (ShopManager.checkSlot(1, slotIndex) || building != null) {
            this.mode = 1;
            final Pedestrian current = CityManager.getCityOrPending().findBuildingByType(this.itemId);
            this.getButton(20).setTextId(33025);
            // The upgrade button starts enabled only when the city's pendingExit flag is set;
            // ShopCallback's product-list branch enables it later.
            this.getButton(20).setEnabled(CityManager.getCityOrPending().pendingExit);
            this.rowCount = 0;
            if (current != null) {
                // Price and requirements are those of the next level, decode(level) + 1; the price
                // is multiplied by 1000 before formatting.
                final int price = current.getUpgradePrice(TimeUtil.decode(current.level) + 1);
                this.getLabel(3).setTextOnly(StringTable.formatAmount(price * 1000));
                final int[][] requirements = current.getUpgradeRequirements(TimeUtil.decode(current.level) + 1);
                // Rows with a zero id or a non-positive count are skipped and the rest packed to
                // the front; e.g. requirements (A,2), (0,0), (B,1) give rows A and B with rowCount
                // 2. These values are already encoded and are copied as they are.
                while (i < this.itemIds.length) {
                    if (TimeUtil.decode(requirements[i][0]) != 0 && TimeUtil.decode(requirements[i][1]) > 0) {
                        this.itemIds[this.rowCount] = requirements[i][0];
                        this.itemCounts[this.rowCount++] = requirements[i][1];
                    }
                    ++i;
                }
            }
        } else {
            this.mode = 0;
            // Store items get their own button text and hide elements 1, 19 and 2.
            if (PriceCheck.isStoreItem(this.itemId)) {
                this.getButton(20).setTextId(16517);
                this.getElement(1).setVisible(false);
                this.getElement(19).setVisible(false);
                this.getElement(2).setVisible(false);
            }
            final int basePrice = CharacterDefinitions.getBasePrice(this.itemId);
            if (basePrice < 0) {
                GameEvents.logEvent();
            }
            GameEvents.logEvent();
            // A free item hides the price label, although its text is still set.
            if (basePrice == 0) {
                this.getLabel(3).setVisible(false);
            }
            this.getLabel(3).setTextOnly(StringTable.formatAmount(basePrice * 1000));
            this.rowCount = 0;
            // Buy-mode requirements come from CharacterDefinitions as plain numbers, so they are
            // encoded before storing to match the upgrade-mode rows.
            while (i < this.itemIds.length) {
                if (CharacterDefinitions.getRequirementId(this.itemId, i) != 0 && CharacterDefinitions.getRequirementCount(this.itemId, i) > 0) {
                    this.itemIds[this.rowCount] = TimeUtil.encode(CharacterDefinitions.getRequirementId(this.itemId, i));
                    this.itemCounts[this.rowCount++] = TimeUtil.encode(CharacterDefinitions.getRequirementCount(this.itemId, i));
                }
                ++i;
            }
        }
        // Fills each used row: the button, the icon sprite fitted into the row's region, and the
        // held-of-required label, with the check mark when the requirement is already met.
        for (int j = 0; j < this.rowCount; ++j) {
            final int itemType = TimeUtil.decode(this.itemIds[j]);
            this.getButton(j + 4).setVisible(true);
            final AnimatedSprite sprite = this.getSprite(j + 10);
            sprite.setVisible(true);
            sprite.setFrame(Collectable.getIconFrame(itemType));
            sprite.setValueAt(7, Collectable.getIconValue(itemType));
            this.getRegion(j + 7).getRectOnGui(Log2.tempRect, 0, 0);
            sprite.fitToRect(Log2.tempRect, true, true, true, 0);
            final TextLabel label = this.getLabel(j + 16);
            final int required = TimeUtil.decode(this.itemCounts[j]);
            final int owned = Inventory.getCount(itemType);
            if (owned >= required) {
                this.getSprite(j + 13).setVisible(true);
                this.getButton(j + 4).setEnabled(false);
                this.getButton(j + 4).setLocked(false);
                label.setFormatArg(14);
            }
            final boolean altFontTest = StringTable.getLanguage() == 17;
            String s;
            if (owned < required) {
                s = CatalogHolder.formatProgress(owned, required, altFontTest);
            } else {
                s = CatalogHolder.formatProgress(required, required, altFontTest);
            }
            label.setTextOnly(s);
            label.setVisible(true);
        }
        // Layout runs after rowCount is final, since it moves rows and the panel by the number of
        // unused rows.
        this.layoutRows();
        if (this.mode == 0) {
            // In auto mode a dialog is attached to the buy button; onHide removes it while it is
            // still attached to that button.
            if (BuildingScreen.getInstance().autoMode) {
                DialogManager.getInstance().attachTo(this, this.getButton(20), null, 0);
                DialogManager.getInstance().activateLayer(true);
            }
            // Store items replace the button text with label 22, which shows the sprite index, the
            // same amount onCommand charges through PointsCost.
            if (PriceCheck.isStoreItem(this.itemId)) {
                GameEvents.logEvent();
                this.getButton(20).setText("");
                this.getLabel(22).setIntText(CharacterDefinitions.getSpriteIndex(this.itemId));
                this.getElement(22).setVisible(true);
                this.getElement(21).setVisible(true);
            }
        }
    }
    
    @Override
    public final void onHide() {
        if (DialogManager.getInstance().isAttachedTo(this, this.getButton(20))) {
            DialogManager.getInstance().hide();
        }
    }
    
    @Override
    public final void onShow() {
        // Nothing happens in upgrade mode or while a store request is pending.
        if (this.mode != 0 || this.purchasePending) {
            return;
        }
        IapStateMachine.getInstance();
        GameEvents.logEvent();
    }
    
    /**
     * Reloads current sub-menu content — uses instance data.
     */
    @Override
    public final void refreshContent() {
        // Rebuilds the panel with onEnter, then reopens it with the same item and slot.
        this.onEnter();
        this.openFor(this.itemId, this.slotIndex);
    }
    
    // Restarts the store flow for items sold in the store
    public final void retryPurchase() {
        if (this.isActive()) {
            // Only an active panel for a store item restarts the store flow.
            if (PriceCheck.isStoreItem(this.itemId)) {
                this.startPurchaseFlow();
            }
        }
    }
    
    void startPurchaseFlow() {
        // Disables the button and shows the loading text before the request starts;
        // ShopCallback.onData clears purchasePending and closes the loading layer, while onStatus
        // clears only the flag.
        this.disableBuyButton();
        LoadingLayer.showWithText(StringTable.getString(16384), false);
        this.purchasePending = true;
        // Retries are switched off on the state machine, and each start gets a new ShopCallback
        // bound to this panel.
        IapStateMachine.getInstance().retryAllowed = false;
        IapStateMachine.getInstance().start(new ShopCallback(this));
    }
}
