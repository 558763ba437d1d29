/*
 * Lists the buildings that can take a given item, sorted so the largest bonus for that item comes
 * first, one row per building. setParams stores the item and counts and shows layer 94, whose
 * onEnter calls findItems and fills a scroll pane with rows copied from layer 95. A row is greyed
 * out and its button disabled when its pedestrian is locked or in state 4. The back key and
 * command 9 close the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.engine.Log2;
import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
public final class ItemListScreen extends GUILayer {
    private int count;
    private int itemType;
    private int maxCount;
    private int target;

    ItemListScreen(int id, short[][] script) {
        super(id, script);
    }

    /**
     * Collects every available building data of each character type other than target whose
     * pedestrian exists in the current or pending city, keeping only those that accept the item
     * while the item is unlocked.
     */
    public static Vector findItems(int itemType, int target) {
        QuestManager qMgr = CatalogHolder.questManager;
        Vector list = new Vector();

        for (int type = 0; type < 36; type++) {
            if (type != target && CityManager.getCityOrPending().getPedestrian(type) != null) {
                int limit = qMgr.countByType(type);

                for (int i = 0; i < limit; i++) {
                    BuildingData slot = qMgr.findByType(type, i);
                    if (slot.isAvailable() && slot.acceptsItem(itemType) && Inventory.isUnlocked(itemType)) {
                        list.addElement(slot);
                    }
                }
            }
        }

        CatalogHolder.sort(list, new ItemValueComparator(itemType));
        return list;
    }

    public static void hide() {
        ScreenManager.hideOverlay(94);
        ScreenManager.suspendLayer(94);
    }

    public static ItemListScreen getInstance() {
        return (ItemListScreen) ScreenManager.getLayer(94);
    }

    @Override
    public final boolean onKeyEvent(int keyCode, int... extra) {
        boolean handled = false;
        // keyCode -1 is handled like command 9, the close command; other keys are left unhandled.
        if (keyCode == -1) {
            onCommand(9);
            handled = true;
        }

        return handled;
    }

    @Override
    public final void onCommand(int cmd) {
        switch (cmd) {
            case 9:
                Analytics.trackEvent(30);
                hide();
            // Command 9 falls through into an empty default, so nothing else runs after hide.
            default:
        }
    }

    public final void setParams(int itemType, int maxCount, int count, int target) {
        this.itemType = itemType;
        this.maxCount = maxCount;
        this.count = count;
        this.target = target;
        // Parameters must be stored before the layer is shown, because onEnter reads them to build
        // the list.
        ScreenManager.registerLayer(94);
        ScreenManager.showLayer(94);
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        setFlag64(true);
        Vector items = findItems(itemType, target);
        ListContainer container = new ListContainer(1);

        for (int i = 0; i < items.size(); i++) {
            BuildingData slot = (BuildingData) items.elementAt(i);
            // Each row is a fresh copy of the layer 95 template (ItemUseAction.setFocusable), so
            // every row keeps its own building.
            ItemUseAction row = (ItemUseAction) ((ItemUseAction) ScreenManager.getLayer(95)).setFocusable(true);

            row.itemSlot = slot;
            int itemId = slot.slot;
            Pedestrian ped = CityManager.getCurrentCity().getPedestrian(itemId);

            // A row is usable only when its pedestrian is not locked and its state is not 4; the
            // same test greys the icon, name, item sprite and panel.
            boolean canUse = !ped.isLocked();
            canUse = canUse && ped.state != 4;

            AnimatedSprite spriteItemIcon = row.getSprite(3);
            spriteItemIcon.setParam(7, itemId + 0);
            spriteItemIcon.setGreyedOut(!canUse);
            TextLabel textItemName = row.getLabel(4);
            textItemName.setTextOnly(StringTable.get(slot.id));
            textItemName.setGreyedOut(!canUse);
            TextLabel textItemValue = row.getLabel(6);
            textItemValue.setTextOnly(StringTable.formatDuration(slot.getDuration() * 1000));
            textItemValue.setParam(9, canUse ? 3 : 2);
            AnimatedSprite spriteItem = row.getSprite(11);
            spriteItem.setParam(7, itemType);
            spriteItem.setGreyedOut(!canUse);
            row.getPanel(10).setGreyedOut(!canUse);
            HitBox list = row.getHitBox(8);
            list.getRect(Log2.tmpRect, 0, 0);
            spriteItem.fitInto(Log2.tmpRect, true, true, true, 0);
            Button2 button = row.getButton(7);
            button.setEnabled(canUse);
            button.setText(canUse ? StringTable.get(28672) : StringTable.get(28677));
            float itemBonus = slot.getReward(0).getBonus(itemType);
            AnimatedSprite spriteBonusIcon = row.getSprite(13);
            // The bonus icon frame is the item's bonus level from reward 0 plus 242.
            spriteBonusIcon.setParam(7, Inventory.getBonusLevel(itemBonus) + 242);
            container.addChild(row);
        }

        // Label 12 is shown only when no building qualifies.
        getLabel(12).setVisible(items.isEmpty());
        TextLabel textHeading = getLabel(11);
        textHeading.setTextOnly(Collectable.getLabel(itemType));
        ScrollPane scrollList = getScrollPane(10);
        scrollList.setItemSize(container.totalWidth, container.totalHeight);
        scrollList.setContent(1, container);
        ScrollBar scrollBar = getScrollBar(13);
        scrollList.scrollBar = scrollBar;
        scrollBar.setVisible(false);
        AnimatedSprite spriteHeading = getSprite(5);
        spriteHeading.setParam(7, itemType);
        HitBox conHeading = getHitBox(7);
        conHeading.getRect(Log2.tmpRect, 0, 0);
        spriteHeading.fitInto(Log2.tmpRect, true, true, true, 0);
        // Item types 36 and 16 draw the heading sprite at opacity 65; every other type uses 85.
        if (itemType != 36 && itemType != 16) {
            getSprite(5).setOpacity(85);
        } else {
            getSprite(5).setOpacity(65);
        }

        TextLabel textCount = getLabel(8);
        textCount.setTextOnly(CatalogHolder.formatAmount(count, maxCount, 17 == StringTable.getLanguage()));
        Analytics.trackEvent(34);
    }

    @Override
    public final void onHide() {
    }
}
