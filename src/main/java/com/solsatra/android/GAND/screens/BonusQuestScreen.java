/*
 * A screen layer that lists up to three materials the player lacks for a slot, prices the
 * shortfall as one total and lets the player buy it. startNormal or startPremium sets the variant
 * and slot, and initSlot activates the layer. onEnter reads the required rows from either the
 * per-slot definitions (normal) or the building's next-level steps (premium), keeps only the rows
 * where the owned amount is short, and places those rows on centered on-screen slots. The buy
 * command runs tryPurchase, and a successful purchase reaches commitPurchase, which changes the
 * slot and building state and requests a save.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
public final class BonusQuestScreen extends GUILayer {
    /**
     * Column indexes inside a step row, and the number of material rows each screen shows.
     */
    private static final int ROW_ITEM = 0;
    private static final int ROW_AMOUNT = 1;
    private static final int DATA_ROWS = 3;

    /**
     * Per-slot element layout: slot j uses lock 7+5j, icon 8+5j, button 9+5j and label 26+j, so
     * slot 1 uses elements 12, 13, 14 and 27.
     */
    private static final int SLOT_ICON_OFFSET = 8;
    private static final int SLOT_BTN_OFFSET = 9;
    private static final int SLOT_LOCK_ICON_OFFSET = 7;
    private static final int SLOT_LABEL_OFFSET = 26;
    private static final int SLOT_STRIDE = 5;

    private static final int BTN_NORMAL_BUY = 24;
    private static final int BTN_BACK = 32;

    // Which on-screen slots to use for 1, 2 or 3 visible rows
    private static final int[][] slotIndexTable = {
            {1},
            {0, 2},
            {0, 1, 2}
    };

    private int variant; // 0 = normal, 1 = premium
    int slotId;
    /**
     * consumedIds[j] holds the item id of data row j when that row is short and 0 otherwise; the
     * amount arrays are meaningful only where it is nonzero.
     */
    private int[] consumedIds = new int[DATA_ROWS];
    private int[] missingAmounts = new int[DATA_ROWS];
    private int[] requiredAmounts = new int[DATA_ROWS];
    /**
     * Maps an on-screen slot to its data row; onEnter fills it and openPurchase reads it.
     */
    private int[] rowForSlot = {-1, -1, -1};
    /**
     * Held in TimeUtil-encoded form, so it must be decoded before any arithmetic and re-encoded
     * afterwards.
     */
    public int totalCost;

    public BonusQuestScreen(int p_id, short[][] p_data) {
        super(p_id, p_data);
    }

    /**
     * Callers set variant before this, as startNormal and startPremium do, because onEnter
     * branches on it.
     */
    private void initSlot(int slotId) {
        this.slotId = slotId;
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.prepare();
        }
        activateLayer(true);
    }

    /**
     * index is an on-screen slot from 0 to 2. In the premium case the player's current amount of
     * the item is passed as the price argument.
     */
    private void openPurchase(int index) {
        int rowIndex = this.rowForSlot[index];
        if (variant == 0) {
            int item = CharacterDefinitions.getSlotItem(slotId, rowIndex);
            int amount = CharacterDefinitions.getSlotAmount(slotId, rowIndex);
            int price = CharacterDefinitions.getSlotPrice(slotId, rowIndex);
            ItemListScreen.getInstance().setParams(item, amount, price, slotId);
        } else {
            Pedestrian building = CityManager.getCurrentCity().getBuilding(slotId);
            // The building level is stored encoded; it is decoded and incremented by one to fetch
            // the steps for the next level.
            int[][] steps = building.getSteps(TimeUtil.decodeValue(building.level) + 1);
            int item = TimeUtil.decodeValue(steps[rowIndex][ROW_ITEM]);
            int amount = TimeUtil.decodeValue(steps[rowIndex][ROW_AMOUNT]);
            int price = Inventory.getAmount(item);
            ItemListScreen.getInstance().setParams(item, amount, price, slotId);
        }
    }

    public static BonusQuestScreen getInstance() {
        return (BonusQuestScreen) ScreenManager.getLayer(53);
    }

    /**
     * Normal unlocks the slot, adds characters and shows upgrade mode; premium locks the slot,
     * advances the building and shows buy mode. Both then request a save.
     */
    final void commitPurchase() {
        Analytics.logEvent(82);
        if (variant == 0) {
            Inventory.unlockSlot(slotId);
            CityManager.getCurrentCity().addCharacters(false, slotId);
            BuildingScreen.getInstance().showUpgradeMode(slotId);
            RmsManager.requestSave();
        } else {
            Inventory.lockSlot(slotId);
            CityManager.getCurrentCity().getBuilding(slotId).advance();
            BuildingScreen.getInstance().showBuyMode(slotId);
            RmsManager.requestSave();
        }
    }

    @Override
    public final boolean onKeyEvent(int key, int... param) {
        boolean handled = false;
        // Key -1 is handled the same as the back command 23.
        if (key == -1) {
            onCommand(23);
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onCommand(int cmd) {
        if (cmd != -1) {
            switch (cmd) {
                case 23:
                case BTN_BACK:
                    Analytics.logEvent(29);
                    activateLayer(false);
                    if (StorePanel.pendingRefresh) {
                    }
                    break;
                case BTN_NORMAL_BUY:
                    UserAge.alwaysTrueS();
                    tryPurchase();
                    break;
                // Commands 29 to 31 open the purchase for on-screen slots 0 to 2.
                case 29:
                    openPurchase(0);
                    break;
                case 30:
                    openPurchase(1);
                    break;
                case 31:
                    openPurchase(2);
                    break;
                case 33:
                    Analytics.logEvent(31);
                    activateLayer(false);
                    break;
                default:
                    break;
            }
        }
    }

    public final void startNormal(int slot) { variant = 0; initSlot(slot); }
    public final void startPremium(int slot) { variant = 1; initSlot(slot); }

    @Override
    public final void onEnter() {
        setFlag2(true);
        Analytics.logEvent(33);

        int j;
        // Every slot is hidden first so that rows from an earlier visit do not stay on screen.
        for (j = 0; j < DATA_ROWS; ++j) {
            getElement(SLOT_ICON_OFFSET + j * SLOT_STRIDE).setVisible(false);
            getElement(SLOT_BTN_OFFSET + j * SLOT_STRIDE).setVisible(false);
            getElement(SLOT_LOCK_ICON_OFFSET + j * SLOT_STRIDE).setVisible(false);
            getElement(SLOT_LABEL_OFFSET + j).setVisible(false);
        }

        int[][] table;
        boolean allAffordable;
        QuestManager questManager;
        int enc;
        int itemId;
        // allAffordable stays true only if each row is owned in the needed amount or has a flagged
        // quest; the loop stops at the first row that fails.
        if (variant != 0) {
            Pedestrian building = CityManager.getCurrentCity().getBuilding(slotId);
            table = building.getSteps(TimeUtil.decodeValue(building.level) + 1);
            int[][] nextSteps = building.getSteps(TimeUtil.decodeValue(building.level) + 1);
            questManager = CatalogHolder.questManager;
            allAffordable = true;
            int idx = 0;
            for (; idx < DATA_ROWS; ++idx) {
                itemId = TimeUtil.decodeValue(nextSteps[idx][ROW_ITEM]);
                enc = TimeUtil.decodeValue(nextSteps[idx][ROW_AMOUNT]);
                allAffordable = Inventory.getAmount(itemId) >= enc || questManager.hasQuestWithFlag(itemId);
                if (!allAffordable) {
                    allAffordable = false;
                    break;
                }
            }
        } else {
            // The normal table is built in the same encoded form so that the shared loop below
            // decodes both variants alike.
            table = new int[DATA_ROWS][2];
            for (j = 0; j < DATA_ROWS; ++j) {
                table[j][ROW_ITEM] = TimeUtil.encodeValue(CharacterDefinitions.getSlotItem(slotId, j));
                table[j][ROW_AMOUNT] = TimeUtil.encodeValue(CharacterDefinitions.getSlotAmount(slotId, j));
            }
            allAffordable = Inventory.hasEnough(slotId);
        }

        questManager = CatalogHolder.questManager;
        Vector materialList = new Vector();
        totalCost = TimeUtil.encodeValue(0);
        int visibleCount = 0;

        for (j = 0; j < DATA_ROWS; ++j) {
            itemId = TimeUtil.decodeValue(table[j][ROW_ITEM]);
            consumedIds[j] = 0;
            // Rows with item 0 or a non-positive amount are skipped. Example: required 5, owned 2,
            // price 10 gives missing 3 and adds 30 to totalCost.
            if (itemId != 0 && (enc = TimeUtil.decodeValue(table[j][ROW_AMOUNT])) > 0) {
                int owned;
                if ((owned = Inventory.getAmount(itemId)) < enc) {
                    consumedIds[j] = itemId;
                    requiredAmounts[j] = enc;
                    missingAmounts[j] = enc - owned;
                    Log2.info("time to get consumable " + itemId + " is (ms) " + (int) (questManager.averageRate(itemId) * 1000.0F));
                    // Adds the quests for this item to materialList; the list size feeds the bonus
                    // computation below.
                    questManager.collectAvailable(materialList, itemId);
                    enc = TimeUtil.decodeValue(totalCost);
                    owned = missingAmounts[j];
                    totalCost = TimeUtil.encodeValue(enc + Inventory.getPrice(itemId) * owned);
                    ++visibleCount;
                }
            }
        }

        int maxSlots = Inventory.computeBonus(LevelManager.getStage(), materialList.size());
        Log2.info("unique quests = " + materialList.size() + " added bonus = " + maxSlots);
        getComponent(BTN_NORMAL_BUY).setText(StringTable.getString(TimeUtil.decodeValue(totalCost)));

        // When visibleCount is 0, no consumedIds entry is nonzero, so slotIndexTable is never
        // indexed with -1.
        int visIdx = visibleCount - 1;
        int idx = 0;
        for (j = 0; j < DATA_ROWS; ++j) {
            if (consumedIds[j] != 0) {
                int mappedSlot = slotIndexTable[visIdx][idx++];
                rowForSlot[mappedSlot] = j;

                AnimatedSprite spr = getAnimatedSprite(SLOT_BTN_OFFSET + mappedSlot * SLOT_STRIDE);
                spr.setValueAt(7, consumedIds[j]);
                spr.setVisible(true);
                spr.setOpacity(60);

                getElement(SLOT_LOCK_ICON_OFFSET + mappedSlot * SLOT_STRIDE).setVisible(true);

                TextLabel label = getTextLabel(SLOT_LABEL_OFFSET + mappedSlot);
                // Shows owned over required amounts; the last argument is true only for language
                // id 17.
                label.setTextOnly(CatalogHolder.formatCost(requiredAmounts[j] - missingAmounts[j], requiredAmounts[j], 17 == StringTable.getLanguageId()));
                label.setVisible(true);

                getAnimatedSprite(SLOT_ICON_OFFSET + mappedSlot * SLOT_STRIDE).setVisible(true);
            }
        }

        // When the materials cannot all be covered, the text is swapped, the buy controls are
        // hidden and element 33 is shown, whose command only closes the layer.
        if (!allAffordable) {
            getTextLabel(21).setStringId(32919);
            getElement(25).setVisible(false);
            getElement(BTN_NORMAL_BUY).setVisible(false);
            getElement(23).setVisible(false);
            getElement(33).setVisible(true);
        }

        // These are the lock icons of slots 0, 1 and 2 (7 + 5j), so they end up hidden after the
        // row loop.
        getElement(7).setVisible(false);
        getElement(12).setVisible(false);
        getElement(17).setVisible(false);
    }

    @Override
    public final void onHide() {}

    @Override
    public final void onShow() {}

    /**
     * The reserve and spent counters are cleared before consuming. Only an immediate true result
     * commits here; PurchaseCallback4.onPause repeats the same commit and ad flush. The layer
     * closes in both cases.
     */
    public final void tryPurchase() {
        int cost = TimeUtil.decodeValue(totalCost);
        Inventory.clearReserve(0);
        Inventory.clearSpent(0);

        if (Inventory.tryConsume(cost, new PurchaseCallback4(this, cost))) {
            commitPurchase();
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                Pedestrian building = CityManager.getCurrentCity().getBuilding(slotId);
                if (building != null) {
                    TimeUtil.decodeValue(building.level);
                    AdManager.flush();
                }
            }
        } else {
            Analytics.logEvent(33);
        }
        activateLayer(false);
    }

    @Override
    public final void refreshContent() {
        // Re-activates the layer and rebuilds the rows from the current inventory.
        initSlot(slotId);
        onEnter();
    }
}
