/*
 * Drives a building-shop screen over the city. It lists the item variants of one map cell in a
 * horizontal scroll pane. When an item is picked, the list is hidden and the screen shows that
 * item's icon and name plus one of these: a purchase menu, an unlock-cost panel, an info panel, or
 * a construction/upgrade progress bar with a paid skip. openAt or setSelection chooses
 * mapCol/mapRow, prepareMap activates the layer and onEnter builds the list. state 0 means open
 * and taking commands; exitToMap sets it back to 1. autoMode keeps the map locked and steers the
 * player through DialogManager hints.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tweener;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
public final class BuildingScreen extends GUILayer {
   public static int unsetValue = -1;
   /**
    * Tint colour and alpha given to the item icon in selectItem when the item must be unlocked
    * first; assigned in the static block at the end of the class.
    */
   public static int highlightColor;
   public static int highlightAlpha;
   public static int shadowColor;
   public static int shadowAlpha;
   /**
    * 0 while the screen is open and accepts commands (see isActive2), 1 after exitToMap; starting
    * at 1 means commands are ignored until onEnter or setSelection sets it to 0.
    */
   public int state = 1;
   /**
    * 0 when the progress view tracks construction (waitTimer against waitLimit), 1 when it tracks
    * an upgrade (xpValue against xpMax); picks the branch in refreshProgress, confirmPurchase and
    * command 25.
    */
   public int mode;
   /**
    * Map cell whose variants fill the list; set by openAt from the item's definition and by
    * setSelection, and handed to level select in onEnter.
    */
   public int mapCol;
   public int mapRow;
   /**
    * Item index to scroll to and, in autoMode, to point a hint at; a negative value makes
    * layoutPanels fall back to the shop's remembered item for the cell.
    */
   public int selectedIndex;
   /**
    * Definition index of the item opened by selectItem; showUpgradeMode and showBuyMode act only
    * when their argument equals it.
    */
   public int itemId;
   public boolean autoMode;
   /**
    * Slot, its panel 6 and the list that playTransition passes to DialogManager.showHint; written
    * by focusSelected in autoMode.
    */
   private GUILayer targetWidget;
   private GuiElement targetEffect;
   private ListContainer targetPage;
   /**
    * Set when openAt opens an item directly, so button 6 then leaves the screen instead of going
    * back to the list; cleared by prepareMap.
    */
   private boolean pendingRefresh = false;
   /**
    * Skip price stored in TimeUtil-encoded form: refreshProgress writes it, and confirmPurchase
    * decodes and spends it.
    */
   private int costValue;
   /**
    * Last value of inventory amount 3 written to label 15; onEnter sets -1 so the next onShow
    * always rewrites the label.
    */
   private int lastLevel;
   /**
    * Combined with autoMode in prepareMap to decide whether button 5 is enabled.
    */
   private boolean canSkip = true;
   private int focusIndex;
   /**
    * Scratch rects in x1, y1, x2, y2 order, filled by getRectOnGui for button 25 and sprite 9;
    * allocated once in the constructor and reused on every onShow.
    */
   private int[] boundsA;
   private int[] boundsB;
   /**
    * Map cell recorded by onHide each time the screen hides; -1 until the first hide.
    */
   int savedCol = -1;
   int savedRow = -1;

   BuildingScreen(int id, short[][] layout) {
      super(id, layout);
      this.boundsA = new int[4];
      this.boundsB = new int[4];
   }

   /**
    * Returns panel 6 of an ItemSlotMenu as the hint effect, or null for any other kind of layer.
    */
   private static GuiElement getEffect(GUILayer slot) {
      return slot instanceof ItemSlotMenu ? slot.getPanel(6) : null;
   }

   /**
    * Linear search over the list's layers for the first ItemSlotMenu bound to the given item id;
    * other layers are skipped, and null means no match, which every caller checks before
    * scrolling.
    */
   private static GUILayer findSlot(ListContainer list, int id) {
      for(int index = 0; index < list.items.size(); ++index) {
         if (list.getLayer(index) instanceof ItemSlotMenu) {
            ItemSlotMenu slot = (ItemSlotMenu)list.getLayer(index);
            if (slot.itemId == id) {
               return slot;
            }
         }
      }

      return null;
   }

   /**
    * Sets the sprite's vertical position to posY; selectItem passes entry 3 of panel 28's
    * on-screen rect.
    */
   private static void setupIcon(AnimatedSprite sprite, int posY, int itemId) {
      int height = CharacterDefinitions.getHeight(itemId);
      CharacterDefinitions.getOffsetX(itemId);
      sprite.getRectOnGui(Log2.tmpRect, 0, 0);
      SpriteBank.getModuleOffset(height, 0);
      sprite.setPosY(posY);
   }

   /**
    * Derives loop bounds for fillSlots from the cell's variant count. Example: a count of 3 gives
    * from 0, to 3, step +1 normally, and from 2, to -1, step -1 when reversed.
    */
   private void fillSlotsFor(ListContainer list) {
      // Language 17 fills the list from the last variant backwards.
      boolean reversed = StringTable.getLanguage() == 17;
      int count = CharacterDefinitions.countVariants(this.mapCol, this.mapRow);
      int from;
      int to;
      int step;
      if (count > 0) {
         from = reversed ? count - 1 : 0;
         to = reversed ? -1 : count;
         step = reversed ? -1 : 1;
      } else {
         from = 0;
         to = 0;
         step = 0;
      }

      this.fillSlots(list, from, to, step);
   }

   /**
    * Walks index from 'from' up to but not including 'to' by dir, maps each index to an item
    * index, and adds a focusable ItemSlotMenu for every item whose type is not the shop's default
    * for category 1. The loop stops only on equality, so dir must move index toward to.
    */
   private void fillSlots(ListContainer list, int from, int to, int dir) {
      for(int index = from; index != to; index += dir) {
         int itemIndex = CharacterDefinitions.findIndex(this.mapCol, this.mapRow, index);
         if (index != -1) {
            int itemType = ShopManager.getItemType(itemIndex);
            if (!ShopManager.isDefault(1, itemType)) {
               ItemSlotMenu slot = (ItemSlotMenu)ItemSlotMenu.getInstance().setFocusable(true);
               slot.bindItem(itemIndex, itemType);
               list.addChild(slot);
            }
         }
      }

      // Must run after every child is added: layoutPanels reads the list's totalWidth to centre
      // and size the scroll pane.
      list.adjustWidth();
   }

   public final void setLocked(boolean enabled) { lockMap(enabled); }

   /**
    * Locking disables the level-select list and suspends the scroll pane; unlocking reverses both.
    * getMapPanel returns null on an inactive layer, so this is meant for an active screen.
    */
   private void lockMap(boolean enabled) {
      LevelSelectScreen.getInstance().setListEnabled(!enabled);
      this.getMapPanel().suspended = enabled;
   }

   /**
    * Fills label 10 with formatted string 33045 built from the item's name and the given level.
    */
   private void setItemLabel(int itemId, int level) {
      this.getTextLabel(10).setTextOnly(StringTable.getFormatter(33045)
         .addString(CharacterDefinitions.getName(itemId))
         .addInt(level)
         .build());
   }

   /**
    * Fetches the shared instance registered in ScreenManager as layer 154; the cast expects that
    * layer to be this class.
    */
   public static BuildingScreen getInstance() {
      return (BuildingScreen)ScreenManager.getLayer(154);
   }

   /**
    * Ends the guided dialog, but only in autoMode; exitToMap and closePanel both call it on the
    * way out.
    */
   private void stopAudioIfAuto() {
      if (this.autoMode) {
         DialogManager.getInstance().close();
      }
   }

   /**
    * Scroll pane 2, which holds the slot list, or null while the layer is inactive.
    */
   private ScrollPane getMapPanel() {
      return this.isActive() ? this.getScrollPane(2) : null;
   }

   /**
    * Rebuilds the slot list for the current cell and writes the title and the region/price header,
    * centred under sprite 3. When the list is narrower than the scroll pane, the pane is narrowed
    * to fit; then the view scrolls to the chosen item.
    */
   private void layoutPanels() {
      ListContainer panelList = new ListContainer(0);
      // Gap between slots is the slot image width times a balance value minus 100, as a percent: a
      // width of 80 and a value of 125 give 80*25/100 = 20; values below 100 give a negative gap,
      // so slots overlap.
      panelList.spacing = ItemSlotMenu.getInstance().getImage(1).getWidth()
         * (GameBalance.getValue(29, 7, CharacterDefinitions.indexOf(this.mapCol, this.mapRow)) - 100)
         / 100;
      this.fillSlotsFor(panelList);
      // Title string ids follow the cell index with an offset of 4290; the same id feeds label 4
      // and the formatted region text.
      int titleId = CharacterDefinitions.indexOf(this.mapCol, this.mapRow) + 4290;
      this.getTextLabel(4).setStringIdText(titleId);
      TextLabel regionLabel = this.getTextLabel(17);
      regionLabel.reset();
      regionLabel.setTextOnly(StringTable.getFormatter(33032).addString(StringTable.getString(titleId)).build());
      int price = CharacterDefinitions.getAreaPrice(this.mapCol);
      TextLabel priceLabel = this.getTextLabel(19);
      priceLabel.reset();
      priceLabel.setTextOnly(StringTable.formatNumber(price));
      AnimatedSprite coinIcon = this.getSprite(18);
      coinIcon.reset();
      // Row width is region text plus coin plus price plus two 10-unit gaps. Example: 100 + 20 +
      // 40 + 20 = 180, so the row starts 90 units left of sprite 3's x.
      int totalWidth = regionLabel.measureWidth() + coinIcon.getWidth() + priceLabel.measureWidth() + 20;
      int startX = this.getSprite(3).getX() - totalWidth / 2;
      regionLabel.setPosX(startX);
      int nextX = startX + regionLabel.measureWidth() + 10;
      coinIcon.setPosX(nextX + coinIcon.getWidth() / 2);
      priceLabel.setPosX(nextX + coinIcon.getWidth() + 10);
      regionLabel.setVisible(true);
      coinIcon.setVisible(true);
      priceLabel.setVisible(true);
      // In language 17 the three header pieces are passed to ScreenManager.alignRight over the
      // span from the region label's left edge to the price label's right edge.
      if (StringTable.getLanguage() == 17) {
         ScreenManager.alignRight(
            regionLabel.bounds.x,
            priceLabel.bounds.x + priceLabel.measureWidth() - regionLabel.bounds.x,
            new GuiElement[]{regionLabel, coinIcon, priceLabel}
         );
      }

      Log2.debug(this.getMapPanel().bounds.x + "," + this.getMapPanel().bounds.y + "," + this.getMapPanel().getWidth() + "," + this.getMapPanel().viewHeight);
      this.getMapPanel().reset();
      this.getMapPanel().clipEnabled = false;
      Log2.debug(this.getMapPanel().bounds.x + "," + this.getMapPanel().bounds.y + "," + this.getMapPanel().getWidth() + "," + this.getMapPanel().viewHeight);
      // When the list is narrower than the pane, both pane edges move in by half the difference.
      // Example: pane 600 and list 400 give a margin of 100, so the pane spans x+100 to x+500.
      if (panelList.totalWidth < this.getMapPanel().getWidth()) {
         int margin = (this.getMapPanel().getWidth() - panelList.totalWidth) / 2;
         this.getMapPanel()
            .setBounds(
               new int[]{
                  (int)this.getMapPanel().bounds.x + margin,
                  (int)this.getMapPanel().bounds.y,
                  (int)this.getMapPanel().bounds.x + this.getMapPanel().getWidth() - margin,
                  (int)this.getMapPanel().bounds.y + this.getMapPanel().viewHeight
               }
            );
      }

      this.getMapPanel().setItemSize(panelList.totalWidth, panelList.totalHeight);
      this.getMapPanel().setContent(1, panelList);
      // A non-negative selectedIndex wins. Otherwise the shop's remembered item for the cell is
      // used. Failing that, in language 17 only, the view scrolls to the last slot, which in a
      // reversed fill holds the lowest variant index.
      if (this.selectedIndex >= 0) {
         this.focusSelected();
      } else {
         int selectedItem = ShopManager.getSelectedItem(this.mapCol, this.mapRow);
         if (selectedItem != -1) {
            GUILayer slot = findSlot(panelList, selectedItem);
            if (slot != null) {
               // The offset passed is the slot's horizontal centre.
               this.getMapPanel().setOffset((int)slot.bounds.x + slot.getWidth() / 2, 0);
            }
         } else if (StringTable.getLanguage() == 17) {
            GUILayer edgeSlot = panelList.getLayer(StringTable.getLanguage() == 17 ? panelList.items.size() - 1 : 0);
            if (edgeSlot != null) {
               this.getMapPanel().setOffset((int)edgeSlot.bounds.x + edgeSlot.getWidth() / 2, 0);
            }
         }
      }
   }

   private void playTransition() {
      DialogManager.getInstance().showHint(this.targetWidget, this.targetEffect, this.targetPage, 0);
   }

   /**
    * Closes the purchase menu and shows bar 20 and elements 21-24 before calling refreshProgress,
    * which does nothing while element 20 is hidden.
    */
   private void showUpgradeButtons() {
      PurchaseMenu.getInstance().close();
      ProgressBar2 progressBar = this.getProgressBar(20);
      progressBar.setFlashing(StringTable.getLanguage() == 17);
      progressBar.setVisible(true);
      this.getElement(21).setVisible(true);
      this.getElement(22).setVisible(true);
      this.getElement(23).setVisible(true);
      this.getElement(24).setVisible(true);
      this.refreshProgress();
   }

   /**
    * Runs only when bar 20 is visible and the opened item exists in the city. It shows done as a
    * percentage of total, prints the amount left, and prices a skip for it.
    */
   private void refreshProgress() {
      if (this.getElement(20).isVisible()) {
         Pedestrian item = CityManager.getCityOrPending().getBuilding(this.itemId);
         if (item != null) {
            int total;
            int done;
            if (this.mode == 0) {
               total = item.waitLimit;
               done = item.waitTimer;
            } else {
               total = TimeUtil.decode(item.xpMax);
               done = TimeUtil.decode(item.xpValue);
            }

            // A total of zero or less counts as 100%. Example: total 200 and done 50 give 25%, and
            // the 150 left is formatted and priced.
            int percent = total > 0 ? done * 100 / total : 100;
            this.getProgressBar(20).setValue(percent);
            this.getTextLabel(24).setTextOnly(StringTable.formatRemaining(total - done));
            this.costValue = TimeUtil.encode(Inventory.getSkipPrice(total - done));
            // A skip price of zero or less hides the skip button and its price elements.
            if (TimeUtil.decode(this.costValue) <= 0) {
               this.getElement(21).setVisible(false);
               this.getElement(22).setVisible(false);
               this.getElement(23).setVisible(false);
            } else {
               this.getTextLabel(22).setTextOnly(StringTable.formatNumber(TimeUtil.decode(this.costValue)));
               this.getPanel(29).getPosXExact();
            }

            // Once done reaches total, every progress and skip element is hidden and button 25
            // appears; its command finishes the work. In autoMode a hint points at button 25.
            if (done >= total) {
               this.getElement(21).setVisible(false);
               this.getElement(22).setVisible(false);
               this.getElement(23).setVisible(false);
               this.getElement(20).setVisible(false);
               this.getElement(24).setVisible(false);
               this.getElement(25).reset();
               this.getElement(25).setVisible(true);
               ActionBarScreen.getInstance().hide();
               if (this.autoMode) {
                  DialogManager.getInstance().showHint(this, this.getButton(25), null, 0);
                  DialogManager.getInstance().activateLayer(true);
               }
            }
         }
      }
   }

   /**
    * Acts only when the cell changes: the new cell clears autoMode, rebuilds the list and marks
    * the screen open. Choosing the same cell again keeps the current list and the old
    * selectedIndex.
    */
   public final void setSelection(int col, int row, int idx) {
      if (col != this.mapCol || row != this.mapRow) {
         this.mapCol = col;
         this.mapRow = row;
         this.selectedIndex = idx;
         this.autoMode = false;
         this.layoutPanels();
         this.state = 0;
      }
   }

   /**
    * Switches from the list to a single-item view. It hides the list, header and button 5 and
    * shows the name, icon and glow. The panel shown depends on the item's state. A free item, or
    * one needing no unlock, opens the purchase menu; any other locked item shows its unlock cost.
    * A special item gets info buttons. A level-locked next level shows the required count. A
    * missing next level shows string 33044. Otherwise the purchase menu opens.
    */
   public final void selectItem(int defIndex, int slotIndex, Position startRect) {
      this.itemId = defIndex;
      // startRect becomes relative to the list page, so the icon and glow tween in from where the
      // slot sat.
      startRect.subtract(this.getMapPage().bounds);
      LevelSelectScreen.getInstance().setVisible(false);
      this.getMapPanel().suspended = true;
      this.getMapPanel().setVisible(false);
      // Parks the pane at y 7000, far from its normal place; resetToMain restores it from the
      // pane's default value 3.
      this.getMapPanel().bounds.y = 7000.0F;
      this.getSprite(3).setVisible(false);
      this.getTextLabel(4).setVisible(false);
      this.getButton(5).setVisible(false);
      this.getElement(17).setVisible(false);
      this.getElement(18).setVisible(false);
      this.getElement(19).setVisible(false);
      this.getTextLabel(10).setTextOnly(CharacterDefinitions.getName(defIndex));
      this.getTextLabel(10).setVisible(true);
      Pedestrian item = CityManager.getCityOrPending().getBuilding(defIndex);
      boolean locked = false;
      if (item == null || !item.isBuilding() && !item.isPending()) {
         if (!ShopManager.isAvailable(1, slotIndex) && item == null) {
            if (PriceCheck.isFree(defIndex) || !ShopManager.requiresUnlock(1, slotIndex)) {
               PurchaseMenu.getInstance().openFor(defIndex, slotIndex);
               ActionBarScreen.getInstance().show();
            } else {
               locked = true;
               this.setUpgradeVisible(true);
               this.getTextLabel(15).setTextOnly(StringTable.formatCurrency(Inventory.toDisplayValue(Inventory.getAmount(3))));
               this.getElement(26).setVisible(true);
               this.getElement(27).setVisible(true);
               this.getTextLabel(27)
                  .setTextOnly(
                     StringTable.getFormatter(33028).addString(StringTable.formatCurrency(Inventory.toDisplayValue(ShopManager.getUnlockCost(1, slotIndex)))).build()
                  );
            }
         } else if (item.isSpecial()) {
            this.showInfoButtons();
         } else if (item.isLevelLocked(TimeUtil.decode(item.level) + 1)) {
            this.setItemLabel(defIndex, TimeUtil.decode(item.level));
            this.setUpgradeVisible(true);
            this.getTextLabel(15).setTextOnly(StringTable.formatCurrency(Inventory.toDisplayValue(Inventory.getAmount(3))));
            this.getElement(26).setVisible(true);
            this.getElement(27).setVisible(true);
            this.getTextLabel(27)
               .setTextOnly(StringTable.getFormatter(33043).addString(StringTable.formatCurrency(Inventory.toDisplayValue(item.getRequiredCount(TimeUtil.decode(item.level) + 1)))).build());
         } else if (!item.levelExists(TimeUtil.decode(item.level) + 1)) {
            this.setItemLabel(defIndex, TimeUtil.decode(item.level));
            this.getElement(26).setVisible(true);
            this.getElement(27).setVisible(true);
            Inventory.toDisplayValue(item.getUpgradeCost(TimeUtil.decode(item.level) + 1));
            this.getTextLabel(27).setStringId(33044);
         } else {
            this.setItemLabel(defIndex, TimeUtil.decode(item.level));
            PurchaseMenu.getInstance().openFor(defIndex, slotIndex);
            ActionBarScreen.getInstance().show();
         }
      }

      this.getButton(6).setVisible(true);
      AnimatedSprite glow = this.getSprite(8);
      AnimatedSprite icon = this.getSprite(9);
      Tweener.cancel(icon.bounds);
      Tweener.cancel(glow.bounds);
      icon.setValueAt(8, CharacterDefinitions.getOffsetX(defIndex));
      icon.setOpacity(CharacterDefinitions.getSound(defIndex));
      icon.setVisible(true);
      this.getPanel(28).getRectOnGui(Log2.tmpRect, 0, 0);
      // Log2.tmpRect was just filled with panel 28's rect, so entry 3 of that rect sets the icon's
      // y.
      setupIcon(icon, Log2.tmpRect[3], defIndex);
      // Locked items get the static highlight tint and alpha; all others are drawn fully opaque
      // without tint.
      if (locked) {
         icon.tintColor = highlightColor;
         icon.setAlpha(highlightAlpha);
         icon.hasTint = true;
      } else {
         icon.setAlpha(255);
         icon.hasTint = false;
      }

      glow.setValueAt(6, 8);
      glow.setValueAt(6, 5);
      glow.setValueAt(7, defIndex + 3);
      glow.setPosition((int)icon.bounds.x, (int)icon.bounds.y);
      glow.setScale(icon.scale);
      glow.setVisible(true);
      // Icon and glow each keep their laid-out bounds as the tween target, jump to startRect and
      // tween back over 250 units. The tweens cancelled above cannot fight these.
      Position iconTarget = new Position(icon.bounds);
      icon.bounds.set(startRect);
      Tweener.tweenTo(icon.bounds, iconTarget, 0, 250.0F, 0.0F);
      Position glowTarget = new Position(glow.bounds);
      glow.bounds.set(startRect);
      Tweener.tweenTo(glow.bounds, glowTarget, 0, 250.0F, 0.0F);
      if (this.autoMode) {
         this.getButton(6).setEnabled(false);
      }

      this.getWidget(30).reset();
      this.getWidget(30).setVisible(true);
      this.getWidget(31).reset();
      this.getWidget(31).setVisible(true);
      this.getWidget(32).reset();
      this.getWidget(32).setVisible(true);
      // Items under construction or pending enter mode 0, and items upgrading enter mode 1; both
      // calls rely on itemId having been set at the top.
      if (item != null && (item.isBuilding() || item.isPending())) {
         this.showUpgradeMode(this.itemId);
      } else if (item != null && item.upgrading) {
         this.showBuyMode(this.itemId);
      }

      Analytics.trackEvent(113);
      // Tutorial handling applies only to category 0 items. In the build step, an item whose next
      // level exists and is unlocked moves the tutorial on to the upgrade step, 14; otherwise step
      // 13 is shown.
      boolean isBasic = item != null && item.category == 0;
      if (PlayerProfile.getInstance().tutorialBuildActive && isBasic) {
         DialogManager.getInstance().hideAll();
         DialogManager.getInstance().close();
         if (item.levelExists(TimeUtil.decode(item.level) + 1) && !item.isLevelLocked(TimeUtil.decode(item.level) + 1)) {
            PlayerProfile.getInstance().tutorialBuildActive = false;
            PlayerProfile.getInstance().tutorialUpgradeActive = true;
            TutorialScreen.getInstance().showStep(14);
         } else {
            TutorialScreen.getInstance().showStep(13);
         }
      } else if (PlayerProfile.getInstance().tutorialUpgradeActive && isBasic) {
         DialogManager.getInstance().hideAll();
         DialogManager.getInstance().close();
         TutorialScreen.getInstance().showStep(14);
      } else if (PlayerProfile.getInstance().tutorialFreeRoam && isBasic) {
         // In free roam, buttons 5 and 6 are re-enabled only when the item has no next level;
         // outside the tutorial and autoMode they are always re-enabled.
         boolean unlockButtons = false;
         if (item != null && !item.levelExists(TimeUtil.decode(item.level) + 1)) {
            unlockButtons = true;
         }

         if (unlockButtons) {
            getInstance().getButton(6).setEnabled(true);
            getInstance().getButton(5).setEnabled(true);
            getInstance().clearFlag1(false);
         }
      } else if (!this.autoMode) {
         getInstance().getButton(6).setEnabled(true);
         getInstance().getButton(5).setEnabled(true);
         getInstance().clearFlag1(false);
      }
   }

   /**
    * Opens the screen on one item. A negative index falls back to the shop's default item for
    * category 1, and the item's definition supplies the map cell. If the index or cell is still
    * invalid, cell 0,0 is used with no selection. With openItem the item view opens at once, and
    * pendingRefresh makes button 6 leave the screen.
    */
   public final void openAt(int itemIndex, boolean autoMode, boolean openItem) {
      int index = itemIndex;
      if (index < 0) {
         index = ShopManager.getDefaultItem(1);
      }

      this.mapCol = CharacterDefinitions.getType(index);
      this.mapRow = CharacterDefinitions.getUpgradeCost(index);
      if (index < 0 || this.mapCol < 0) {
         this.mapCol = 0;
         this.mapRow = 0;
         index = -1;
      }

      this.selectedIndex = index;
      this.autoMode = autoMode;
      this.prepareMap();
      if (openItem) {
         int itemType = ShopManager.getItemType(this.selectedIndex);
         getInstance().selectItem(this.selectedIndex, itemType, new Position(0.0F, 0.0F, 0.0F));
         this.pendingRefresh = true;
      }
   }

   /**
    * Handles only woState -1 while open. It presses button 5 if visible, else button 6, when that
    * button is enabled; otherwise layer 128 is registered and shown. Every other event returns
    * false.
    */
   @Override
   public final boolean onKeyEvent(int woState, int... controls) {
      boolean handled = false;
      if (woState == -1 && this.state == 0) {
         int buttonId = this.getButton(5).isVisible() ? 5 : 6;
         if (this.getButton(buttonId).isEnabled()) {
            this.onCommand(buttonId);
         } else {
            ScreenManager.registerLayer(128);
            ScreenManager.showLayer(128);
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Elements 13-15 always share visibility; label 15 shows inventory amount 3.
    */
   public final void setUpgradeVisible(boolean visible) {
      this.getElement(13).setVisible(visible);
      this.getElement(14).setVisible(visible);
      this.getElement(15).setVisible(visible);
   }

   /**
    * No-op unless the screen is open. It refreshes the city, locks the map, ends any guided dialog
    * and logs event 25. It sets state 1 before closePanel, then clears the Log2 shop flags.
    */
   public final void exitToMap(int action, int param) {
      if (this.state != 1) {
         this.setFlag2(false);
         this.focusIndex = -1;
         CityManager.refresh();
         this.lockMap(true);
         this.stopAudioIfAuto();
         Analytics.trackEvent(25);
         this.state = 1;
         this.closePanel();
         Log2.shopVisible = false;
         Log2.shopSelection = -1;
      }
   }

   /**
    * Ignored unless state is 0, and command -1 is ignored too. Command 5 leaves; 6 returns to the
    * list, or leaves when the item was opened through openAt; 21 buys the skip; 25 finishes
    * construction in mode 0 or the upgrade in mode 1.
    */
   @Override
   public final void onCommand(int command) {
      if (this.isActive2()) {
         if (command == -1) {
            return;
         }

         if (this.state == 0) {
            switch(command) {
               case 5:
                  Analytics.trackEvent(30);
                  this.exitToMap(1, -1);
                  break;
               case 6:
                  if (!this.pendingRefresh) {
                     Analytics.trackEvent(28);
                     this.resetToMain();
                     break;
                  }

                  Analytics.trackEvent(30);
                  this.exitToMap(1, -1);
                  break;
               case 21:
                  UserAge.updateUserAge();
                  this.confirmPurchase();
                  break;
               case 25:
                  // Tracking is forced on before event 31 is logged.
                  Analytics.setTrackingForced(true);
                  Analytics.trackEvent(31);
                  // exitToMap runs before the item is finished, so the screen is already closed
                  // when the finish animation starts.
                  if (this.mode == 0) {
                     this.exitToMap(1, -1);
                     Pedestrian item = CityManager.getCityOrPending().getBuilding(this.itemId);
                     item.finishConstruction();
                     item.startAnimation(1000, -1, 2);
                     QuickHud.getInstance().pendingFlag3 = false;
                     QuickHud.getInstance().pendingFlag2 = false;
                  } else {
                     this.exitToMap(1, -1);
                     Pedestrian item = CityManager.getCityOrPending().getBuilding(this.itemId);
                     item.finishUpgrade();
                     // After an upgrade the animation plays only when the city manager holds no
                     // entry for the item.
                     if (CityManager.getInstance().findEntry(item) == null) {
                        item.startAnimation(1000, -1, 2);
                     }

                     ItemInfoScreen infoScreen = ItemInfoScreen.getInstance();
                     TycoonGameState.getInstance();
                     // While the user is busy the info screen is queued as a dialog callback;
                     // otherwise it opens at once.
                     if (TycoonGameState.isUserBusy()) {
                        ScreenManager.enqueueDialog(new ShowItemCallback(infoScreen, item));
                     } else {
                        infoScreen.showItem(item);
                     }
                  }
            }
         }
      }
   }

   /**
    * Ignored unless the layer is active and the id matches the opened item, so updates for other
    * items leave the view unchanged.
    */
   public final void showUpgradeMode(int itemId) {
      if (this.isActive() && itemId == this.itemId) {
         this.mode = 0;
         this.getTextLabel(10).setTextOnly(StringTable.getFormatter(33041).addString(CharacterDefinitions.getName(this.itemId)).build());
         this.showUpgradeButtons();
      }
   }

   /**
    * The title shows the level being reached: an item at decoded level 2 displays 3.
    */
   public final void showBuyMode(int itemId) {
      if (this.isActive() && itemId == this.itemId) {
         this.mode = 1;
         Pedestrian item = CityManager.getCityOrPending().getBuilding(this.itemId);
         this.getTextLabel(10)
            .setTextOnly(
               StringTable.getFormatter(33042)
                  .addString(CharacterDefinitions.getName(this.itemId))
                  .addInt(TimeUtil.decode(item.level) + 1)
                  .build()
            );
         this.showUpgradeButtons();
      }
   }

   public final void openItem(int itemIndex, boolean autoMode) {
      this.openAt(itemIndex, autoMode, false);
   }

   /**
    * Deactivates the layer and undoes prepareMap: it ends the guided dialog, ends event 116 after
    * a 2000 delay, resumes the music paused there and clears the Log2 shop flags.
    */
   public final void closePanel() {
      this.activateLayer(false);
      Log2.debug("shop");
      this.stopAudioIfAuto();
      Analytics.endEventDelayed(116, 2000);
      TycoonMusicManager.getInstance().resumeMusic();
      Log2.shopVisible = false;
      Log2.shopSelection = -1;
   }

   /**
    * Disables city input, resets and hides dialogs, points level select at the current cell,
    * builds the list and marks the screen open last. lastLevel -1 forces onShow to rewrite label
    * 15.
    */
   @Override
   public final void onEnter() {
      // Each entry moves buttons 5 and 6 25 units left of where the layer's reset put them.
      this.getButton(5).bounds.x -= 25.0F;
      this.getButton(6).bounds.x -= 25.0F;
      CityManager.getInstance().setInputEnabled(false);
      DialogManager.getInstance();
      DialogManager.getInstance().resetState();
      DialogManager.getInstance().hide();
      this.lastLevel = -1;
      this.setFlag64(true);
      // Level select gets the cell before it is activated and before layoutPanels runs.
      LevelSelectScreen levelSelect = LevelSelectScreen.getInstance();
      levelSelect.worldIndex = this.mapCol;
      levelSelect.levelIndex = this.mapRow;
      levelSelect.activateLayer(true);
      this.layoutPanels();
      Analytics.trackEvent(26);
      CityManager.refresh();
      this.setFlag2(true);
      // In autoMode the map stays locked and the stored hint is shown again.
      if (this.autoMode) {
         this.lockMap(true);
         this.playTransition();
         DialogManager.getInstance().activateLayer(true);
      }

      this.state = 0;
   }

   /**
    * Forwards pause to the list in pane 2 when there is one, using findScrollPane with a null
    * check instead of getMapPanel, which needs an active layer.
    */
   @Override
   public final void onPause() {
      ScrollPane pane = this.findScrollPane(2);
      if (pane != null) {
         GUILayer content = pane.content;
         if (content instanceof ListContainer) {
            ((ListContainer)content).onPause();
         }
      }
   }

   /**
    * Closes the menus and level select that open with this screen and records the current cell in
    * savedCol and savedRow.
    */
   @Override
   public final void onHide() {
      PurchaseMenu.getInstance().close();
      LevelSelectScreen levelSelect = LevelSelectScreen.getInstance();
      if (levelSelect.isActive()) {
         levelSelect.activateLayer(false);
      }

      ItemSelectScreen.getInstance().close();
      ActionBarScreen.getInstance().hide();
      this.savedCol = this.mapCol;
      this.savedRow = this.mapRow;
   }

   /**
    * Rewrites label 15 only when amount 3 changed since the last call, refreshes progress, then
    * moves button 25 clear of the item icon.
    */
   @Override
   public final void onShow() {
      if (Inventory.getAmount(3) != this.lastLevel) {
         this.lastLevel = Inventory.getAmount(3);
         this.getTextLabel(15).setTextOnly(StringTable.formatCurrency(Inventory.toDisplayValue(Inventory.getAmount(3))));
      }

      this.refreshProgress();
      if (this.getButton(25).isVisible()) {
         this.getButton(25).getRectOnGui(this.boundsA, 0, 0);
         this.getSprite(9).getRectOnGui(this.boundsB, 0, 0);

         // Move the button up until it no longer overlaps the item icon.
         while(Log2.intersects(
            this.boundsA[0], this.boundsA[1], this.boundsA[2] - this.boundsA[0], this.boundsA[3] - this.boundsA[1], this.boundsB[0], this.boundsB[1], this.boundsB[2] - this.boundsB[0], this.boundsB[3] - this.boundsB[1]
         )
            || Log2.containsPoint(this.boundsA[0], this.boundsA[1], this.boundsB[0], this.boundsB[1], this.boundsB[2], this.boundsB[3])
            || Log2.containsPoint(this.boundsA[2], this.boundsA[3], this.boundsB[0], this.boundsB[1], this.boundsB[2], this.boundsB[3])) {
            // Each pass lifts the button 2 units and re-reads both rects; a button starting 10
            // units into the icon needs 5 passes.
            this.getButton(25).setPosY(this.getButton(25).getY() - 2);
            this.getButton(25).getRectOnGui(this.boundsA, 0, 0);
            this.getSprite(9).getRectOnGui(this.boundsB, 0, 0);
         }
      }

      // The button is never left above y 50, even if that brings back the overlap.
      if (this.getButton(25).getY() < 50) {
         this.getButton(25).setPosY(50);
      }
   }

   /**
    * Activates the layer and starts a shop session. It clears pendingRefresh and enables button 5
    * only when canSkip is set and autoMode is off. It sets Log2.shopVisible and ends events 24, 66
    * and 69. It turns tracking off, pauses music, hides the banner ad and starts event 116, which
    * closePanel ends.
    */
   void prepareMap() {
      this.activateLayer(true);
      this.pendingRefresh = false;
      QuickHud.getInstance().dismissSpecial();
      this.getButton(5).setEnabled(this.canSkip && !this.autoMode);
      Log2.shopVisible = true;
      Analytics.endEvent(24);
      Analytics.endEvent(66);
      Analytics.endEvent(69);
      Analytics.setTrackingEnabled(false);
      TycoonMusicManager.getInstance().pauseMusic();
      AdManager.hideBanner();
      Analytics.startEvent(116, true);
   }

   /**
    * Spends the decoded skip price set by refreshProgress, after zeroing the spent and earned
    * amounts. On success mode 0 reads the build time before completing construction and reports
    * it; mode 1 reports the remaining upgrade time, then completes. A failed spend logs event 33.
    */
   public final void confirmPurchase() {
      if (this.mode == 0) {
         Inventory.setSpentAmount(0);
         Inventory.setEarnedAmount(0);
         if (Inventory.spend(TimeUtil.decode(this.costValue))) {
            Analytics.trackEvent(82);
            Pedestrian item = CityManager.getCityOrPending().getBuilding(this.itemId);
            int buildTime = item.getBuildTime();
            item.completeBuildNow();
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
               AdManager.reportBuildSkip(buildTime);
            }
         } else {
            Analytics.trackEvent(33);
         }
      } else {
         Inventory.setSpentAmount(0);
         Inventory.setEarnedAmount(0);
         if (Inventory.spend(TimeUtil.decode(this.costValue))) {
            Analytics.trackEvent(82);
            Pedestrian item = CityManager.getCityOrPending().getBuilding(this.itemId);
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
               // Remaining time is reported in thousands: decoded xpMax 90000 and xpValue 30000
               // report 60.
               int remaining = (TimeUtil.decode(item.xpMax) - TimeUtil.decode(item.xpValue)) / 1000;
               TimeUtil.decode(item.level);
               AdManager.reportUpgradeSkip(remaining);
            }

            item.completeUpgradeNow();
         } else {
            Analytics.trackEvent(33);
         }
      }
   }

   /**
    * Runs session setup first and onEnter second, the same order as a fresh open.
    */
   @Override
   public final void refreshContent() {
      this.prepareMap();
      this.onEnter();
   }

   public final boolean isActive2() {
      return this.state == 0;
   }

   /**
    * Pane 2's content cast to ListContainer, or null while inactive; selectItem subtracts its
    * bounds from startRect.
    */
   public final ListContainer getMapPage() {
      return this.isActive() ? (ListContainer)this.getScrollPane(2).content : null;
   }

   /**
    * Scrolls to the slot for selectedIndex and, in autoMode, stores that slot, its effect and its
    * list and then shows the hint. The list must already be pane 2's content, which is why
    * layoutPanels calls this after setContent.
    */
   public void focusSelected() {
      ScrollPane pane = this.getMapPanel();
      ListContainer list = (ListContainer)pane.content;
      GUILayer slot = findSlot(list, this.selectedIndex);
      if (slot != null) {
         pane.setOffset((int)slot.bounds.x + slot.getWidth() / 2, 0);
         if (this.autoMode) {
            GuiElement effect = getEffect(slot);
            this.targetWidget = slot;
            this.targetEffect = effect;
            this.targetPage = list;
            this.playTransition();
         }
      }
   }

   /**
    * Reverses selectItem. It closes the item menus and hides the item view, the upgrade, unlock
    * and progress elements and button 25. It then restores the list, its header and button 5, and
    * puts the pane back at its default y.
    */
   public final void resetToMain() {
      ItemSelectScreen.getInstance().close();
      PurchaseMenu.getInstance().close();
      this.getButton(6).setVisible(false);
      this.getSprite(9).setVisible(false);
      this.getSprite(8).setVisible(false);
      this.getTextLabel(10).setVisible(false);
      this.getElement(12).setVisible(false);
      this.getElement(11).setVisible(false);
      this.setUpgradeVisible(false);
      this.getElement(26).setVisible(false);
      this.getElement(27).setVisible(false);
      this.getElement(20).setVisible(false);
      this.getElement(21).setVisible(false);
      this.getElement(22).setVisible(false);
      this.getElement(23).setVisible(false);
      this.getElement(24).setVisible(false);
      this.getElement(25).setVisible(false);
      ActionBarScreen.getInstance().hide();
      LevelSelectScreen.getInstance().setVisible(true);
      this.getMapPanel().suspended = false;
      this.getMapPanel().bounds.y = this.getMapPanel().getDefaultValue(3);
      this.getMapPanel().setVisible(true);
      this.getSprite(3).setVisible(true);
      this.getTextLabel(4).setVisible(true);
      this.getButton(5).setVisible(true);
      this.getElement(17).setVisible(true);
      this.getElement(18).setVisible(true);
      this.getElement(19).setVisible(true);
      // In autoMode the map is locked again after the pane was unsuspended above.
      if (this.autoMode) {
         this.lockMap(true);
      }
   }

   public final void showInfoButtons() {
      this.getElement(12).setVisible(true);
      this.getElement(11).setVisible(true);
   }

   static {
      // Set once when the class loads; selectItem reads highlightColor and highlightAlpha for
      // locked icons.
      highlightColor = -15724448;
      highlightAlpha = 186;
      shadowColor = -11513712;
      shadowAlpha = 96;
   }
}
