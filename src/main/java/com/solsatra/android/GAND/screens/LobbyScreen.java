/*
 * Shows a bonus summary layer (layer 152) with the bonus count, a formatted bonus percent and two
 * panels laid out around half the screen width. onEnter logs an analytics event, fills the labels,
 * runs the layout and shows sprite 12. onShow only refreshes the timer text and reruns the panel
 * layout. The back key (-1) goes through command 11, which logs an event and deactivates the
 * layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class LobbyScreen extends GUILayer {
   // Language 17 swaps the two labels.
   private void layoutPanels() {
      TextLabel panelA;
      if(17 == StringTable.getLanguage()) {
         panelA = this.getTextLabel(7);
      } else {
         panelA = this.getTextLabel(6);
      }

      TextLabel panelB;
      if(17 != StringTable.getLanguage()) {
         panelB = this.getTextLabel(7);
      } else {
         panelB = this.getTextLabel(6);
      }

      // Value slot 10 gets 7 on whichever label was picked first and 1 on the other, so the
      // language check above decides which label ends up with which value.
      panelA.setValueAt(10, 7);
      panelB.setValueAt(10, 1);
      ScreenManager.layoutTextPair(panelA, panelB, GLLib.getScreenWidth() / 2, false, 10);
   }

   LobbyScreen(int id, short[][] data) {
      super(id, data);
   }

   public static LobbyScreen getInstance() {
      return (LobbyScreen)ScreenManager.getLayer(152);
   }

   @Override
   public final boolean onKeyEvent(int key, int... args) {
      boolean handled = false;
      // Key -1 is handled as back by reusing command 11, so closing by key and by button logs the
      // same event.
      if(key == -1) {
         this.onCommand(11);
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onCommand(int command) {
      if(command != -1) {
         switch(command) {
            case 11:
               Analytics.logEvent(30);
               this.activateLayer(false);
            default:
         }
      }
   }

   @Override
   public final void onEnter() {
      Analytics.logEvent(32);
      this.setFlag2(true);
      this.setFlag64(false);
      this.getTextLabel(8).setIntText(Bonuses.getBonusCount());
      TextLabel label = this.getTextLabel(9);
      int value = Bonuses.getBonusPercent();
      label.setTextOnly(StringTable.getFormatter(33000).addInt(value).build());
      ScreenManager.layoutTextPair(this.getTextLabel(10), this.getTextLabel(9), GLLib.getScreenWidth() / 2, 17 == StringTable.getLanguage(), 10);
      this.layoutPanels();
      this.getAnimatedSprite(12).setVisible(true);
      // Runs last, after the count and percent have already been read into labels 8 and 9.
      Bonuses.markBonusesSeen();
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      // Label 7 gets new text, so layoutPanels runs again; it places label 7 first or second
      // depending on the language.
      this.getTextLabel(7).setTextOnly(Bonuses.getBonusTimerText());
      this.layoutPanels();
   }
}
