/*
 * Shop card for one item in the StorePanel list. bindItem stores the item and its shop slot, then
 * picks a display state from ownership, premium status and stock, and refreshLayout rebuilds the
 * card's widgets for that state. States 0 and 1 are two views of a buyable item, totals versus
 * per-slot breakdown, and commands 10 and 32 switch between them. State 2 shows a price or a
 * premium offer, and state 3 marks an item that is owned or whose type already exists as a
 * building in the current city. onCommandExtra runs on press so onCommand can reject a release
 * after the list was dragged; a valid press opens a dialog, forwards a slot to ItemListScreen,
 * starts a premium transition, or spawns a Pedestrian and hands it to EditHud for placement.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class BattleResultMenu extends GUILayer {

    /**
     * While true, the next command clears it, deactivates the cursor layer and clears the store's
     * pending work before anything else runs.
     */
    private boolean overlayShown = false;
    /**
     * Pointer position captured on press by onCommandExtra.
     */
    private int savedMouseX = 0, savedMouseY = 0;

    /**
     * Display state: -1 until bindItem runs, then 1, 2 or 3 from bindItem, with 0 and 1 swapped by
     * commands 32 and 10; refreshLayout switches on it and onCommand gates presses on it.
     */
    private int state;
    /**
     * Bound item id used for every CharacterDefinitions lookup; -1 until bindItem.
     */
    int itemId;
    /**
     * List x position recorded on press; a release is ignored when the list has moved 40 or more
     * since then, so a drag does not act as a tap.
     */
    private int lastTouchX;
    /**
     * Shop slot index passed to the ShopManager ownership and stock checks in bindItem.
     */
    private int slotIndex;

    BattleResultMenu(int id, short[][] data) {
        super(id, data);
        itemId = -1;
        state = -1;
    }

    /**
     * Forwards one slot (0 to 2) of the bound item to ItemListScreen: the slot's item, its amount,
     * its price and the owning item id, all read from CharacterDefinitions.
     */
    private void dispatchAction(int slot) {
        int catId = CharacterDefinitions.getSlotItem(itemId, slot);
        int amount = CharacterDefinitions.getSlotAmount(itemId, slot);
        int cost = CharacterDefinitions.getSlotPrice(itemId, slot);
        ItemListScreen.getInstance().setParams(catId, amount, cost, itemId);
    }

    /**
     * Rebuilds the card from itemId and state: fits the confirm button and portrait, hides the
     * state-specific elements, shows those for the current state, then applies the store lock to
     * the confirm and buy buttons. Callers must set itemId and state first.
     */
    private void refreshLayout() {
        int i;
        Log2.reset();
        Button2 confirmBtn = getComponent(5);

        int heightDef = CharacterDefinitions.getHeight(itemId);
        int frameDef = CharacterDefinitions.getOffsetX(itemId);
        confirmBtn.bankIndex = 0;
        confirmBtn.setValueAt(6, heightDef);
        confirmBtn.setValueAt(7, frameDef);
        confirmBtn.setValueAt(9, frameDef);

        int[] rect = Log2.scratchRect;
        // The hitbox the confirm button is fitted into is picked by the item's frame offset by 44;
        // for example, frame 2 uses hitbox 46.
        int si = CharacterDefinitions.getFrame(itemId) + 44;
        getHitBox(si).getRectOnGui(rect, 0, 0);

        confirmBtn.fitToRect(rect, true, true, true, 0);
        Button2 buyBtn = getComponent(2);
        // rect now holds the buy button's bounds; state 1 overwrites it per slot, and state 2
        // refetches the buy button rect itself.
        buyBtn.getRectOnGui(rect, 0, 0);

        // The portrait copies the confirm button's position and scale, so it has to follow
        // fitToRect.
        AnimatedSprite portrait = getSprite(4);
        portrait.paletteId = 8;
        portrait.setValueAt(6, 5);
        portrait.setValueAt(7, itemId + 3);
        portrait.setPosition((int) confirmBtn.bounds.x, (int) confirmBtn.bounds.y);
        portrait.setScale(confirmBtn.scale);
        portrait.setVisible(true);

        // Hides everything past index 5 so each state starts from a bare card and turns on only
        // its own elements.
        for (i = (getElementCount() - 1); i > 5; i--) {
            Widget el = getElement(i);
            if (el != null) {
                el.setVisible(false);
            }
        }

        TextLabel text;
        switch (state) {
            case 0:
                text = (TextLabel) getElement(6);
                text.setTextOnly(CharacterDefinitions.getName(itemId));
                text.setVisible(true);
                text = (TextLabel) getElement(7);
                text.setTextOnly(CharacterDefinitions.getTotalValue(itemId) + "/" + CharacterDefinitions.getTotalAmount(itemId));
                text.setVisible(true);
                // Element 9 appears once the value reaches the amount, for example 5/5 or 6/5 but
                // not 4/5.
                if (CharacterDefinitions.getTotalValue(itemId) >= CharacterDefinitions.getTotalAmount(itemId)) {
                    getElement(9).setVisible(true);
                }
                getElement(8).setVisible(true);
                // Component 10 is the control whose command 10 switches to the slot view.
                getComponent(10).setVisible(true);
                getComponent(2).setEnabled(true);
                break;

            case 1:

                // Each slot takes two slotW widths, and the row shifts right by one slotW per
                // missing slot so the visible slots stay centred.
                int slotW = Log2.dp(45);
                int startX = Log2.dp(47);

                text = (TextLabel) getElement(6);
                text.setTextOnly(CharacterDefinitions.getName(itemId));
                text.setVisible(true);

                // count includes every non-zero slot among the first three, while the loop below
                // stops at the first empty slot.
                int count = 0;
                for (i = 0; i < 3; i++) {
                    if (CharacterDefinitions.getSlotItem(itemId, i) != 0) {
                        count++;
                    }
                }

                getSprite(3).getWidth();

                for (i = 0; i < count; i++) {

                    if (CharacterDefinitions.getSlotItem(itemId, i) == 0) {
                        break;
                    }

                    HitBox hb = getHitBox(11 + i); // slot 1-3 hitbox
                    // With count 2 and i 1 the base x is slotW + 2*slotW + startX; with count 3
                    // the slots start at startX plus 0, 2 and 4 slotW. Every widget of the slot
                    // uses this base plus its own offset.
                    hb.setPosX(((3 - count) * slotW) + (((i * 2) * slotW) + startX) + Log2.dp(5));

                    // Per-slot widgets come in groups of four from index 14 (clip 14+4i,
                    // background 15+4i, item 16+4i, second clip 17+4i), with texts at 26+i, gold
                    // icons at 29+i and components at 33+i.
                    BlendSprite blendSprite = getBlendSprite(15 + i * 4); // slot 1-3 background
                    blendSprite.setPosX(((3 - count) * slotW) + (((i * 2) * slotW) + startX));
                    blendSprite.setVisible(true);

                    ClipRectElement clipRect = getClipRect(14 + i * 4); // slot 1-3 clip
                    clipRect.setPosX(((3 - count) * slotW) + (((i * 2) * slotW) + startX));
                    clipRect.setVisible(true);

                    clipRect = getClipRect(17 + i * 4);
                    clipRect.setVisible(true);

                    int catIdx = CharacterDefinitions.getSlotItem(itemId, i);

                    AnimatedSprite as = getSprite(16 + i * 4); // slot 1-3 item

                    as.setFrame(Collectable.getSizeClass(catIdx));
                    as.setValueAt(7, Collectable.getFrame(catIdx));
                    as.setPosX(((3 - count) * slotW) + (((i * 2) * slotW) + startX));
                    as.setVisible(true);

                    // fit the item sprite into the slot hitbox
                    hb.getRectOnGui(rect, 0, 0);
                    as.fitToRect(rect, true, true, false, 0);

                    TextLabel textSlottedInActor2 = getText(i + 26);
                    textSlottedInActor2.setPosX(((3 - count) * slotW) + ((i * 2) * slotW + startX) - Log2.dp(8));

                    AnimatedSprite gold = getSprite(i + 29);
                    gold.setPosX(((3 - count) * slotW) + ((i * 2) * slotW + startX) + Log2.dp(33));

                    GuiElement h = getComponent(i + 33);
                    h.setPosX(((3 - count) * slotW) + ((i * 2) * slotW + startX) + Log2.dp(58));

                    int m = CharacterDefinitions.getSlotAmount(itemId, i);
                    int cost = CharacterDefinitions.getSlotPrice(itemId, i);

                    // When the price reaches the amount the slot shows only the gold icon;
                    // otherwise it shows progress text built from price and amount (for example 2
                    // and 5) and turns on element 33+i.
                    if (cost >= m) {
                        gold.setVisible(true);
                        textSlottedInActor2.setVisible(false);
                    } else {
                        // Language id 17 is treated as right to left here and in state 2.
                        boolean bRTL = 17 == StringTable.getLanguageId();
                        int visibleAmt = cost;
                        int totalAmt = m;
                        String costStr = CatalogHolder.formatProgress(visibleAmt, totalAmt, bRTL);
                        textSlottedInActor2.setTextOnly(costStr);
                        textSlottedInActor2.setVisible(true);
                        getElement(i + 33).setVisible(true);
                    }
                }

                // Element 32 is the control whose command 32 returns to the totals view.
                getElement(32).setVisible(true);
                getComponent(2).setEnabled(true);
                break;

            case 2:
                text = (TextLabel) getElement(6);
                text.setTextOnly(CharacterDefinitions.getName(itemId));
                text.setVisible(true);
                text.setValueAt(9, 2);
                text = (TextLabel) getElement(7);
                text.setTextOnly(CharacterDefinitions.getTotalValue(itemId) + "/" + CharacterDefinitions.getTotalAmount(itemId));
                text.setVisible(true);
                text.setValueAt(9, 2);
                if (CharacterDefinitions.getTotalValue(itemId) >= CharacterDefinitions.getTotalAmount(itemId)) {
                    getElement(9).setVisible(true);
                }
                getElement(8).setVisible(true);
                // The buy button starts disabled here; only the non-premium branch re-enables it,
                // so a premium card is acted on through element 42 and command 42.
                getComponent(2).setEnabled(false);

                if (PriceCheck.isPremiumItem(itemId)) {
                    getElement(42).setVisible(true);
                    getElement(43).setVisible(true);
                    // When the premium purchase is already held, label 43 switches to string
                    // 16516.
                    if (DmkOnline.getInstance().hasPurchase(PriceCheck.getPriceId(itemId))) {
                        getText(43).setStringIdText(16516);
                    }
                } else {
                    getElement(36).setVisible(true);
                    TextLabel costLabel = (TextLabel) getElement(38);
                    // The price is the shop count at this item's index in shop 1, compared with
                    // inventory quantity 3.
                    int cost = ShopManager.getCount(1, ShopManager.findIndexByItemId(1, itemId));
                    // When the price is within the held quantity, label 37 shows string 63 and no
                    // price; otherwise the price and gold icon are centred on the buy button.
                    if (cost <= Inventory.getQuantity(3)) {
                        TextLabel noGoldText = getText(37);
                        noGoldText.setVisible(true);
                        String any = StringTable.getStringById(63);
                        noGoldText.setTextOnly(any);
                    } else {
                        AnimatedSprite goldIcon = getSprite(39);
                        TextLabel priceText = getText(37);
                        priceText.setVisible(true);
                        String costStrRaw = StringTable.formatNumber(cost);
                        costLabel.setTextOnly(costStrRaw);
                        buyBtn.getRectOnGui(Log2.scratchRect, 0, 0);
                        goldIcon.setVisible(true);
                        costLabel.setVisible(true);
                        // Horizontal centre of the buy button: left plus half the width, so a rect
                        // running from 100 to 300 gives 200.
                        int centerX = Log2.scratchRect[0] + ((Log2.scratchRect[2] - Log2.scratchRect[0]) / 2);
                        boolean notRtl = 17 != StringTable.getLanguageId();
                        int gap = 10;
                        ScreenManager.layoutIconTextCentered(costLabel, goldIcon, centerX, notRtl, gap);
                    }
                    buyBtn.setEnabled(true);
                }
                break;

            case 3:
                text = (TextLabel) getElement(6);
                text.setTextOnly(CharacterDefinitions.getName(itemId));
                text.setVisible(true);
                text = (TextLabel) getElement(41);
                text.setTextOnly(StringTable.getStringById(64));
                text.setVisible(true);
                getSprite(40).setVisible(true);
                // State 3 swaps sprite 3 for sprite 40 and shows string 64 in label 41.
                getSprite(3).setVisible(false);
                getComponent(2).setEnabled(true);
                break;
        }

        // Locked only when the store is full and bound to a different item; the bound item itself
        // stays usable.
        boolean isLocked = true;
        if ((StorePanel.getInstance().isFull && StorePanel.getInstance().itemIndex != itemId)) {
            isLocked = true;
        } else {
            isLocked = false;
        }

        confirmBtn.setEnabled(!isLocked);

        GuiElement highlighted = getComponent(2);
        if (isLocked) {
            // Bit 4 of the buy button's state mirrors the lock, while its enabled flag stays as
            // the state branch set it.
            highlighted.state = (short) Log2.setBit(highlighted.state, 4);
        } else {
            highlighted.state = (short) Log2.clearBit(highlighted.state, 4);
        }
    }

    /**
     * Returns layer 27 from ScreenManager; the cast assumes that layer is this menu.
     */
    public static BattleResultMenu getInstance() {
        return (BattleResultMenu) ScreenManager
                .getLayer(27);
    }

    @Override
    public final Widget setFocusable(boolean focusable) {
        // Builds a new menu from this one through the copy constructor, passing the flag on to
        // GUILayer.
        return new BattleResultMenu(this, focusable);
    }

    private BattleResultMenu(BattleResultMenu src, boolean copyData) {
        super(src, copyData);
    }

    /**
     * Picks the state: 3 when the slot is owned or the city already has a building of this type, 2
     * when the item is premium or its stock is low, otherwise 1. Ownership is checked first, so an
     * owned premium item shows as 3, and state 0 is reached only through command 32.
     */
    public final void bindItem(int newlyHighlightedItem, int hitBoxIndex) {
        itemId = newlyHighlightedItem;
        slotIndex = hitBoxIndex;
        if (ShopManager.isOwned(1, slotIndex) || com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingByType(newlyHighlightedItem) != null) {
            state = 3;
        } else if (PriceCheck.isPremiumItem(newlyHighlightedItem) || ShopManager.isCountLow(1, slotIndex)) {
            state = 2;
        } else {
            state = 1;
        }
        refreshLayout();
    }

    @Override
    public final void onCommand(int cmdId) {
        // The overlay is dismissed before the idle check, so it is cleared even when the command
        // itself is then dropped.
        if (overlayShown) {
            overlayShown = false;
            CursorScreen.getInstance().activateLayer(false);
            StorePanel.getInstance().clearPending();

        }
        // Commands are ignored while the store panel is busy, and -1 means no command.
        if (!StorePanel.getInstance().isIdle()) {
            return;
        }
        if (cmdId == -1) {
            return;
        }
        
        switch (cmdId) {
            case 10:
                Analytics.logEvent(35);
                if (state == 0) {
                    state = 1;
                    refreshLayout();
                    // Pops the newly shown control by scaling it to 80 and then tweening it back
                    // to 100.
                    Tweener.tweenTo(getComponent(32).scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tweener.tween(getComponent(32).scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
                }
                break;
            case 32:
                Analytics.logEvent(35);
                if (state == 1) {
                    state = 0;
                    refreshLayout();
                    Tweener.tweenTo(getComponent(10).scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tweener.tween(getComponent(10).scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
                }
                break;
            case 5:
            case 2:
                boolean bDrag = StorePanel.pendingRefresh;
                // Ignores the press when another item holds the store lock or the list moved 40 or
                // more since onCommandExtra; a press at x 200 released at 150 differs by 50 and is
                // ignored.
                if ((StorePanel.getInstance().isFull && StorePanel.getInstance().itemIndex != itemId) || Math.abs((int) StorePanel.getInstance().getCurrentList().bounds.x - lastTouchX) >= 40) {
                    return;
                }
                // A non-premium state 2 item opens a dialog instead of placing; premium state 2
                // items and state 3 items fall through to the next check and do nothing.
                if (state == 2 && !PriceCheck.isPremiumItem(itemId)) {
                    Analytics.logEvent(33);
                    ScreenManager.showDialog(
                            StringTable.getStringById(167),
                            StringTable.getStringById(166),
                            null,
                            new ResultDialogListener(this),
                            new ResultDialogAdapter(this));
                    return;
                }
                if (state != 0 && state != 1) {
                    return;
                }
                CityManager cityManager = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

                int i;
                boolean hasBusy = false;
                // Looks for a ready Pedestrian in state 0, in state 6, or in state 5 with subState
                // 0; finding one shows a dialog and stops placement.
                for (i = 0; i < cityManager.entities.size(); i++) {
                    if (cityManager.entities.elementAt(i) instanceof Pedestrian) {
                        Pedestrian p = (Pedestrian) cityManager.entities.elementAt(i);
                        if (p.isReady() && (p.state == 0 || p.state == 6 || (p.state == 5 && p.subState == 0))) {
                            hasBusy = true;
                            break;
                        }
                    }
                }
                if (hasBusy) {
                    ScreenManager.showDialog(
                            StringTable.getStringById(32964),
                            StringTable.getStringById(32972),
                            null,
                            new ConfirmDialogListener(this),
                            new ConfirmDialogAdapter(this));
                    Analytics.logEvent(33);
                    return;
                }
                Analytics.logEvent(35);
                // Starts store transition 0, then spawns only when no pedestrian is already
                // pending, so a repeat press during placement adds nothing.
                StorePanel.getInstance().startTransition(0, -1);
                CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                int mode = this.itemId;
                InputState.getPointerX();
                InputState.getPointerY();
                city.updateMarkers();
                if (city.pendingPedestrian == null) {
                    city.exitRequested = true;
                    // The camera centres on tile 11 when zoomed above 100 percent and on tile 0
                    // otherwise; the new pedestrian is always placed on tile 0.
                    int anchor = (city.camera.zoomPercent > 100) ? 11 : 0;
                    int anchorX = city.getTile(anchor, 1);
                    int anchorY = city.getTile(anchor, 2);
                    city.camera.centerOn(anchorX, anchorY, 500, -1, 0);

                    int destX = city.getTile(0, 1);
                    int destY = city.getTile(0, 2);
                    // Spawns a pedestrian for this item id and stores it as pendingPedestrian,
                    // which makes later presses skip the spawn.
                    Pedestrian ped = city.spawnPedestrian(mode, 0, 0);
                    ped.setRotation(1);
                    city.pendingPedestrian = ped;

                    boolean bDrag2 = StorePanel.pendingRefresh;
                    city.camera.setMode(0);
                    city.pendingPedestrian.setPosition(destX, destY);

                    EditHud hud = EditHud.getInstance();
                    Pedestrian ped2 = city.pendingPedestrian;
                    // EditHud takes the pedestrian as its selection: deletable and movable but not
                    // flippable, with any block selection cleared.
                    hud.selectedBlock = null;
                    hud.canDelete = true;
                    hud.selectedItem = ped2;
                    hud.canFlip = false;
                    hud.canMove = true;
                    // A tutorial lock disables moving for this placement and is then cleared, so
                    // it affects only one placement.
                    if (hud.tutorialLock) {
                        hud.canMove = false;
                        if (hud.tutorialLock) {
                            hud.tutorialLock = false;
                        }
                    }
                    hud.activateLayer(true);
                    city.setCityState(9);
                }
                break;
            // Commands 33, 34 and 35 forward slots 0, 1 and 2.
            case 34:
                dispatchAction(1);
                break;
            case 35:
                dispatchAction(2);
                break;
            case 33:
                dispatchAction(0);
                break;
            case 42:
                // If the premium purchase is already held, starts transition 1 and applies it to
                // the current or pending city; otherwise starts transition 2 with the item id.
                if (DmkOnline.getInstance().hasPurchase(PriceCheck.getPriceId(this.itemId))) {
                    StorePanel.getInstance().startTransition(1, -1);
                    CityManager cm = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
                    int itemIdx = this.itemId;
                    cm.applyPurchase(false, itemIdx);
                } else {
                    StorePanel.getInstance().startTransition(2, this.itemId);
                }
                break;
        }
    }

    @Override
    public final void onCommandExtra(int cmdId) {
        boolean bDrag = StorePanel.pendingRefresh;
        // Runs on press and records where the list is, so onCommand can detect a drag.
        lastTouchX = (int) StorePanel.getInstance().getCurrentList().bounds.x;
        savedMouseX = InputState.getPointerX();
        savedMouseY = InputState.getPointerY();
    }

    @Override
    public final void onShow() {
        boolean bDrag = StorePanel.pendingRefresh;
    }
}
