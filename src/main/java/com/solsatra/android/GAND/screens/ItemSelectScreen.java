/*
 * Popup list of buildings that can take an item, placed vertically around an anchor Y and kept
 * between minY and maxY. openAt stores the parameters and activates the layer, and onEnter builds
 * rows from layer 160 through ItemListScreen.findItems. Command 5 buys one of the item through
 * Inventory.trySpend with a CostCheckCallback, and a tap outside the background sprite closes the
 * popup. refreshContent rebuilds the list and reopens it with the stored values.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.engine.ActionCallback;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
public final class ItemSelectScreen extends GUILayer {
    private int itemType;
    private int maxCount;
    private int anchorY;
    private int minY;
    private int maxY;

    ItemSelectScreen(int id, short[][] script) {
        super(id, script);
    }

    public static ItemSelectScreen getInstance() {
        return (ItemSelectScreen) ScreenManager.getLayer(159);
    }

    /**
     * Adds one of the stored item type and refreshes that item's price in PurchaseMenu;
     * CostCheckCallback.onPause also lands here.
     */
    final void useItem() {
        Analytics.trackEvent(82);
        Inventory.addItem(itemType, 1);
        PurchaseMenu.getInstance().updateSlotPrice(itemType);
    }

    @Override
    public final void onCommand(int cmd) {
        if (cmd == 5) {
            int itemId = TimeUtil.decode(0);
            Inventory.setPendingItem(0);
            Inventory.setPendingAmount(0);
            // The decoded value is the cost that CostCheckCallback checks against currency 2;
            // useItem runs right away only when trySpend reports success, and the popup closes
            // either way.
            ActionCallback useCallback = new CostCheckCallback(this, itemId);
            boolean success = Inventory.trySpend(itemId, useCallback);
            if (success) {
                useItem();
            } else {
                Analytics.trackEvent(33);
            }

            this.hideIfShown();
        }
    }

    @Override
    public final void onCommandExtra(int cmd) {
        boolean outside = false;
        int pointerX = InputState.getPointerX();
        int pointerY = InputState.getPointerY();
        AnimatedSprite bg = getSprite(0);
        // A pointer above the layer top or below top plus the background height, or left or right
        // of the background sprite, counts as outside and closes the popup.
        if (!(pointerY < bounds.y) && !(pointerY > bounds.y + bg.getHeight())) {
            if (pointerX < bg.getX() || pointerX > bg.getX() + bg.getWidth()) {
                outside = true;
            }
        } else {
            outside = true;
        }

        if (outside) {
            Analytics.trackEvent(30);
            this.hideIfShown();
        }

    }

    public final void openAt(int itemType, int selectedSlot, int anchorY, int minY, int maxY) {
        this.itemType = itemType;
        // The second argument is stored as maxCount and passed to findItems as the target type
        // that is left out.
        maxCount = selectedSlot;
        this.anchorY = anchorY;
        this.minY = minY;
        this.maxY = maxY;
        activateLayer(true);
    }

    public final void close() { hideIfShown(); }

    public final void hideIfShown() {
        if (isActive()) {
            activateLayer(false);
        }

    }

    @Override
    public final void onEnter() {
        Vector items = ItemListScreen.findItems(itemType, maxCount);
        ListContainer container = new ListContainer(1);
        for (int i = 0; i < items.size(); i++) {
            BuildingData slot = (BuildingData) items.elementAt(i);
            ItemBuyAction row = (ItemBuyAction) ((ItemBuyAction) ScreenManager.getLayer(160)).setFocusable(true);
            row.itemSlot = slot;
            int itemId = slot.slot;
            Pedestrian ped = CityManager.getCurrentCity().getPedestrian(itemId);
            boolean canUse = !ped.isLocked();
            canUse = canUse && ped.state != 4;
            AnimatedSprite spriteItemIcon = row.getSprite(3);
            spriteItemIcon.setParam(7, itemId + 0);
            spriteItemIcon.setGreyedOut(!canUse);
            TextLabel textItemName = row.getLabel(4);
            textItemName.setTextOnly(StringTable.get(slot.id));
            textItemName.setGreyedOut(!canUse);
            Button2 button = row.getButton(5);
            button.setEnabled(canUse);
            button.setText(canUse ? StringTable.get(28672) : StringTable.get(28677));
            container.addChild(row);
        }

        getLabel(3).setVisible(items.isEmpty());
        ScrollPane scroll = getScrollPane(2);
        getLabel(3);
        scroll.setItemSize(container.totalWidth, container.totalHeight);
        scroll.setContent(1, container);
        items.isEmpty();
        // A list shorter than the view shrinks the background to the content plus scale(25); a
        // longer list instead sets the view to the background height minus scale(40).
        if (!items.isEmpty() && container.totalHeight < scroll.viewHeight) {
            AnimatedSprite spriteBg = getSprite(0);
            if (spriteBg.getHeight() > container.totalHeight + Log2.scale(25)) {
                spriteBg.setSrcHeight(container.totalHeight + Log2.scale(25));
            }
        } else if (!items.isEmpty()) {
            scroll.setViewHeight(getSprite(0).getHeight() - Log2.scale(40));
        }

        AnimatedSprite spriteBg = getSprite(0);
        int spriteHeight = spriteBg.getHeight();
        // Centers the panel on anchorY, then clamps it: anchor 300 and height 200 give 200; anchor
        // 100 gives 0, raised to minY 150. The maxY test runs last, so a panel taller than maxY
        // minus minY is moved above minY.
        int y = anchorY - spriteHeight / 2;
        if (y < minY) {
            y = minY;
        }

        if (spriteBg.getHeight() + y > maxY) {
            y = maxY - spriteBg.getHeight();
        }

        bounds.y = y;
        AnimatedSprite bottomBar = getSprite(1);
        // The bottom bar sits at the anchor measured from the panel top.
        bottomBar.setPosY(anchorY - y);
        Analytics.trackEvent(34);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void refreshContent() {
        // The layer is reset before the list is rebuilt, then openAt reactivates it with the same
        // stored values.
        reset();
        this.onEnter();
        openAt(itemType, maxCount, anchorY, minY, maxY);
    }
}
