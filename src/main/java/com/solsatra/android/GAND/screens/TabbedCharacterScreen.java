/*
 * Lists the rows of balance table 20 that belong to one of four tabs, filling a shared slot layer
 * (layer 58) with each row's name, stats, item and select button, or a lock if the row is above
 * the unlocked level. onEnter reopens the tab held in static selectedTab. The tab commands 9, 13,
 * 8 and 10 switch between tabs 0 to 3, and each switch restyles all four tab buttons before
 * refilling the slots. totalMatches exposes how many rows come before the current tab, which
 * TabActionHandler uses to turn a slot into a row index. Under language 17 the tab buttons and the
 * slot contents are realigned to the right.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Collectable;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
public final class TabbedCharacterScreen extends GUILayer {
   /**
    * Tab 0 to 3 that was shown last. It is static, so it persists across openings, and
    * totalMatches reads it.
    */
   public static int selectedTab;
   public static int tabMessageId;
   /**
    * When true, populateSlots fills every row as unlocked, whatever the unlocked level.
    */
   public static boolean unlockAll = false;

   /**
    * Counts rows 1 to 16 of table 20 whose column 2 equals the tab; row 0 is never checked. A tab
    * with no rows gives 0.
    */
   private static int countMatches(int tab) {
      int count = 0;

      for(int row = 1; row < 17; ++row) {
         if(GameBalance.getValue(20, 2, row) == tab) {
            ++count;
         }
      }

      return count;
   }

   TabbedCharacterScreen(int id, short[][] data) {
      super(id, data);
   }

   // Each slot in layer 58 takes 22 element ids.
   private void populateSlots(int tab) {
      ScrollPane pane = this.getScrollPane(6);
      ScrollBar scrollBar = this.getScrollBar(7);
      GUILayer slots = ScreenManager.getLayer(58);
      // populateSlots tests the same column as countMatches, so this count matches the number of
      // slots filled below and sets the pane's page size.
      int count = countMatches(tab);
      // The same slot layer is refilled for every tab, so it and the pane are reset before
      // filling.
      slots.reset();
      pane.reset();
      pane.setPage(count);
      scrollBar.setVisible(false);
      // Its rewardCount picks the row that gets marker sprite 21 below.
      CityBuilding building = CityManager.getCityOrPending().getSpecialUnit();
      int offset = 0;

      for(int row = 1; row < 17; ++row) {
         if(GameBalance.getValue(20, 2, row) == tab) {
            // offset is 22 times the number of matching rows already filled, so the nth matching
            // row uses element ids 22n+1 to 22n+21.
            TextLabel nameLabel = slots.getTextLabel(offset + 6);
            nameLabel.setVisible(true);
            int value = GameBalance.getValue(20, 1, row);
            String text = StringTable.getPackString(value, 9);
            nameLabel.setTextOnly(text);
            // Example: with unlocked level 5, rows 6 to 16 are locked unless unlockAll is set.
            if(LevelManager.getUnlockedLevel() < row && !unlockAll) {
               // Locked rows hide the cost, stats, item sprites and select button, show lock
               // sprite 4, and show string 63 in label 18 at a fixed width and scaled height.
               slots.getTextLabel(offset + 20).setVisible(false);
               slots.getAnimatedSprite(offset + 3).setVisible(false);
               slots.getAnimatedSprite(offset + 4).setVisible(true);
               slots.getButton(offset + 19).setVisible(false);
               slots.getAnimatedSprite(offset + 21).setVisible(false);
               TextLabel lockLabel = slots.getTextLabel(offset + 18);
               lockLabel.setVisible(true);
               lockLabel.setMode(0);
               lockLabel.setMaxWidth(129);
               lockLabel.setHeight(Log2.scale(36));
               lockLabel.setStringIdText(63);
               lockLabel.setValueAt(9, 2);
               slots.getAnimatedSprite(offset + 15).setVisible(false);
               slots.getAnimatedSprite(offset + 14).setVisible(false);
               slots.getAnimatedSprite(offset + 17).setVisible(false);
               slots.getAnimatedSprite(offset + 9).setVisible(false);
               slots.getAnimatedSprite(offset + 10).setVisible(false);
               slots.getTextLabel(offset + 8).setVisible(false);
               slots.getTextLabel(offset + 7).setVisible(false);
               slots.getElement(offset + 13).setVisible(false);
               slots.getElement(offset + 2).setVisible(true);
               slots.getAnimatedSprite(offset + 5).setVisible(false);
               AnimatedSprite portrait = slots.getAnimatedSprite(offset + 1);
               int frame = GameBalance.getValue(20, 3, row);
               portrait.setValueAt(7, frame);
               portrait.setVisible(true);
               // The portrait is tinted and faded, and hasTint switches the tint on; the unlocked
               // branch clears hasTint again.
               portrait.tintColor = -16777182;
               portrait.setAlpha(136);
               portrait.hasTint = true;
            } else {
               AnimatedSprite sprite = slots.getAnimatedSprite(offset + 15);
               int itemId = GameBalance.getValue(20, 11, row);
               // The item sprite, its shadow and its icon are visible only when the inventory
               // holds the item from column 11.
               sprite.setVisible(Inventory.hasItem(itemId));
               value = Collectable.getSpriteId(itemId);
               sprite.setFrame(value);
               value = Collectable.getFrame(itemId);
               sprite.setValueAt(7, value);
               int palette = Collectable.getPalette(itemId);
               sprite.setValueAt(9, palette);
               HitBox hitBox = slots.getHitBox(offset + 11);
               // This fills the shared rect Log2.tmpRect. The result is not used in this method.
               hitBox.getRectOnGui(Log2.tmpRect, 0, 0);
               AnimatedSprite itemIcon = slots.getAnimatedSprite(offset + 17);
               itemIcon.setVisible(Inventory.hasItem(itemId));
               int iconValue = GameBalance.getValue(20, 12, row);
               iconValue = Inventory.getItemFrame(iconValue);
               // Example: an inventory frame of 3 gives icon frame 245.
               int iconFrame = iconValue + 242;
               itemIcon.setValueAt(7, iconFrame);
               itemIcon.setOpacity(65);
               sprite.setOpacity(35);
               AnimatedSprite itemShadow = slots.getAnimatedSprite(offset + 14);
               itemShadow.setOpacity(35);
               itemShadow.setVisible(Inventory.hasItem(itemId));
               slots.getAnimatedSprite(offset + 9).setVisible(true);
               slots.getAnimatedSprite(offset + 10).setVisible(true);
               TextLabel secondStat = slots.getTextLabel(offset + 8);
               secondStat.setVisible(true);
               String statText = StringTable.formatValue(GameBalance.getValue(20, 14, row));
               secondStat.setTextOnly(statText);
               TextLabel firstStat = slots.getTextLabel(offset + 7);
               firstStat.setVisible(true);
               statText = StringTable.formatValue(GameBalance.getValue(20, 13, row));
               firstStat.setTextOnly(statText);
               slots.getElement(offset + 2).setVisible(true);
               TextLabel actionLabel = slots.getTextLabel(offset + 18);
               actionLabel.setVisible(true);
               actionLabel.setMode(5);
               // Label 18 is reused: it shows the lock text in mode 0 for locked rows and string
               // 32826 in mode 5 here.
               actionLabel.setTextOnly(StringTable.getString(32826));
               actionLabel.setValueAt(9, 3);
               slots.getAnimatedSprite(offset + 5).setVisible(false);
               TextLabel costLabel = slots.getTextLabel(offset + 20);
               int cost = GameBalance.getValue(20, 0, row);
               costLabel.setIntText(cost);
               costLabel.setVisible(true);
               slots.getAnimatedSprite(offset + 3).setVisible(true);
               slots.getAnimatedSprite(offset + 4).setVisible(false);
               Button2 selectButton = slots.getButton(offset + 19);
               selectButton.setVisible(true);
               // The select button is enabled only while the special unit has no occupants, so one
               // occupant disables the button in every row.
               selectButton.setEnabled(CityManager.getCityOrPending().getSpecialUnit().occupants.size() == 0);
               sprite = slots.getAnimatedSprite(offset + 21);
               // Only the row whose number equals the building's rewardCount shows marker 21.
               if(row == building.rewardCount) {
                  sprite.setVisible(true);
               } else {
                  sprite.setVisible(false);
               }

               sprite = slots.getAnimatedSprite(offset + 1);
               value = GameBalance.getValue(20, 3, row);
               sprite.setValueAt(7, value);
               sprite.setVisible(true);
               // Clears the tint a locked row may have left on this reused slot sprite.
               sprite.hasTint = false;
            }

            // Under language 17, the slot's text, stats, hit box, clip rect and item sprites are
            // right-aligned in the span from the action label's x to 10 units left of the select
            // button.
            if(17 == StringTable.getLanguage()) {
               TextLabel actionLabel = slots.getTextLabel(offset + 18);
               AnimatedSprite firstIcon = slots.getAnimatedSprite(offset + 9);
               AnimatedSprite secondIcon = slots.getAnimatedSprite(offset + 10);
               TextLabel secondStat = slots.getTextLabel(offset + 8);
               TextLabel firstStat = slots.getTextLabel(offset + 7);
               HitBox hitBox = slots.getHitBox(offset + 11);
               ClipRectElement clipRect = slots.getClipRect(offset + 12);
               AnimatedSprite itemSprite = slots.getAnimatedSprite(offset + 15);
               AnimatedSprite itemShadow = slots.getAnimatedSprite(offset + 14);
               AnimatedSprite itemIcon = slots.getAnimatedSprite(offset + 17);
               Button2 selectButton = slots.getButton(offset + 19);
               ScreenManager.alignRight(actionLabel.bounds.x, selectButton.getPosXExact() - 10.0F - actionLabel.bounds.x, new GuiElement[]{actionLabel, firstIcon, secondIcon, secondStat, firstStat, hitBox, clipRect, itemSprite, itemShadow, itemIcon});
            }

            // offset moves on only for matching rows, so slots stay packed with no gaps for rows
            // of other tabs.
            offset += 22;
         }
      }

      // The scroll bar was hidden at the start and is linked to the pane only after all slots are
      // filled.
      pane.scrollBar = scrollBar;
   }

   /**
    * Sets value 20 to 3 when selected and 0 otherwise, and value 7 to a frame chosen per button
    * and state. Buttons 9 and 10 use other frames under language 17, while 13 and 8 do not. Any
    * other button id is left unchanged. valueOn and valueOff are reused to hold the frame.
    */
   private void applyTabStyle(int tabButton, boolean selected) {
      int valueOn = 3;
      int valueOff = 0;
      int rtl = 0;
      if(17 == StringTable.getLanguage()) {
         rtl = 1;
      }

      Button2 button = this.getButton(tabButton);
      if(tabButton == 9) {
         int state;
         if(selected) {
            state = valueOn;
         } else {
            state = valueOff;
         }

         button.setValueAt(20, state);
         if(selected) {
            if(rtl != 0) {
               valueOff = 891;
            } else {
               valueOff = 149;
            }

            // Example: button 9 selected under language 17 gets state 3 and frame 891; unselected
            // in another language it gets state 0 and frame 150.
            button.setValueAt(7, valueOff);
         } else {
            if(rtl != 0) {
               valueOn = 892;
            } else {
               valueOn = 150;
            }

            button.setValueAt(7, valueOn);
         }
      } else if(tabButton == 10) {
         int state;
         if(selected) {
            state = valueOn;
         } else {
            state = valueOff;
         }

         button.setValueAt(20, state);
         if(selected) {
            if(rtl != 0) {
               valueOff = 893;
            } else {
               valueOff = 155;
            }

            button.setValueAt(7, valueOff);
         } else {
            if(rtl != 0) {
               valueOn = 894;
            } else {
               valueOn = 156;
            }

            button.setValueAt(7, valueOn);
         }
      } else if(tabButton == 13) {
         int state;
         if(selected) {
            state = valueOn;
         } else {
            state = valueOff;
         }

         button.setValueAt(20, state);
         if(selected) {
            valueOff = 151;
         } else {
            valueOff = 152;
         }

         button.setValueAt(7, valueOff);
      } else if(tabButton == 8) {
         // Written differently but with the same result as the other branches: value 20 becomes 3
         // when selected and 0 otherwise.
         if(selected) {
            valueOff = valueOn;
         }

         button.setValueAt(20, valueOff);
         if(selected) {
            valueOff = 153;
         } else {
            valueOff = 154;
         }

         button.setValueAt(7, valueOff);
      }

   }

   public final void show(boolean active, boolean flag) { setActiveWithFlag(active, flag); }
   public static TabbedCharacterScreen getInstance() {
      return (TabbedCharacterScreen)ScreenManager.getLayer(57);
   }

   /**
    * Sums countMatches for every tab before selectedTab, giving 0 for tab 0. Example: on tab 2,
    * with 3 rows in tab 0 and 4 in tab 1, the result is 7.
    */
   public static int totalMatches() {
      int total = 0;

      for(int tab = 0; tab < selectedTab; ++tab) {
         total += countMatches(tab);
      }

      return total;
   }

   /**
    * Each show method selects one of the buttons 9, 13, 8 and 10 for tabs 0 to 3 and clears the
    * other three. It then stores selectedTab, refills the slots and sets the title in label 5.
    */
   private void showFirstTab() {
      tabMessageId = 283726;
      this.applyTabStyle(9, true);
      this.applyTabStyle(13, false);
      this.applyTabStyle(8, false);
      this.applyTabStyle(10, false);
      selectedTab = 0;
      this.populateSlots(0);
      this.getTextLabel(5).setTextOnly(StringTable.getString(4205));
   }

   private void showSecondTab() {
      tabMessageId = 283727;
      this.applyTabStyle(9, false);
      this.applyTabStyle(13, true);
      this.applyTabStyle(8, false);
      this.applyTabStyle(10, false);
      selectedTab = 1;
      this.populateSlots(1);
      this.getTextLabel(5).setTextOnly(StringTable.getString(4206));
   }

   private void showThirdTab() {
      tabMessageId = 283728;
      this.applyTabStyle(9, false);
      this.applyTabStyle(13, false);
      this.applyTabStyle(8, true);
      this.applyTabStyle(10, false);
      selectedTab = 2;
      this.populateSlots(2);
      this.getTextLabel(5).setTextOnly(StringTable.getString(4207));
   }

   private void showFourthTab() {
      tabMessageId = 283729;
      this.applyTabStyle(9, false);
      this.applyTabStyle(13, false);
      this.applyTabStyle(8, false);
      this.applyTabStyle(10, true);
      selectedTab = 3;
      this.populateSlots(3);
      this.getTextLabel(5).setTextOnly(StringTable.getString(4204));
   }

   @Override
   public final boolean onKeyEvent(int key, int... args) {
      boolean handled = false;
      if(key == -1) {
         this.onCommand(4);
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onCommand(int command) {
      if(command != -1) {
         switch(command) {
            case 4:
               Analytics.logEvent(30);
               this.activateLayer(false);
               break;
            case 8:
               // Command ids are the tab button ids. Choosing the tab already shown does nothing,
               // so no event is logged and the slots are not rebuilt.
               if(selectedTab != 2) {
                  Analytics.logEvent(35);
                  this.showThirdTab();
               }
               break;
            case 9:
               if(selectedTab != 0) {
                  Analytics.logEvent(35);
                  this.showFirstTab();
               }
               break;
            case 10:
               if(selectedTab != 3) {
                  Analytics.logEvent(35);
                  this.showFourthTab();
               }
               break;
            case 13:
               if(selectedTab != 1) {
                  Analytics.logEvent(35);
                  this.showSecondTab();
               }
         }
      }

   }

   @Override
   public final void onEnter() {
      Analytics.logEvent(34);
      this.setFlag2(true);
      this.setFlag64(true);
      CityManager.getCityOrPending().getSpecialUnit();
      CityBuilding.refreshAll();
      // Rebuilds whichever tab selectedTab holds; a value outside 0 to 3 shows no tab.
      switch(selectedTab) {
         case 0:
            this.showFirstTab();
            break;
         case 1:
            this.showSecondTab();
            break;
         case 2:
            this.showThirdTab();
            break;
         case 3:
            this.showFourthTab();
            break;
         default:
      }

      if(17 == StringTable.getLanguage()) {
         Button2 firstTab = this.getButton(9);
         Button2 lastTab = this.getButton(10);
         // The span runs from the first tab's x to the last tab's right edge plus 20, and the
         // buttons are passed in on-screen tab order 9, 13, 8, 10.
         ScreenManager.alignRight(firstTab.getPosXExact(), lastTab.getPosXExact() + lastTab.getWidth() - firstTab.getPosXExact() + 20.0F, new GuiElement[]{firstTab, this.getButton(13), this.getButton(8), lastTab});
         // Subtracting -8 moves the last tab 8 units to the right after alignment.
         lastTab.bounds.x -= -8.0F;
         // These disabled frames are the same ones applyTabStyle gives buttons 9 and 10 when they
         // are selected under language 17.
         firstTab.setDisabledFrame(891);
         lastTab.setDisabledFrame(893);
      }

   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onDispose() {
      Button2 backButton = this.getButton(4);
      // Closes the layer like command 4 only when back button 4 is visible and enabled and the
      // layer timer has reached 500; otherwise it does nothing.
      if(backButton.isVisible() && backButton.isEnabled() && this.getTimer() >= 500L) {
         Analytics.logEvent(30);
         this.activateLayer(false);
      }

   }
}
