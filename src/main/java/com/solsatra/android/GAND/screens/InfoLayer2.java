/*
 * Tracks a shown event on entry, and closes the info layer (layer 106 in ScreenManager) when key
 * -1 arrives. Both paths into closing run through command 5.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class InfoLayer2 extends GUILayer {

   InfoLayer2(int id, short[][] data) {
      super(id, data);
   }

   public static InfoLayer2 getInstance() {
      return (InfoLayer2)ScreenManager.getLayer(106);
   }

   @Override
   public final boolean onKeyEvent(int key, int ... args) {
      boolean handled = false;
      // Only key -1 is consumed; other keys fall through as unhandled.
      if(key == -1) {
         this.onCommand(5);
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onCommand(int command) {
      switch(command) {
      default:
         break;
      // Records the close in analytics, then deactivates the layer.
      case 5:
         Analytics.track(30);
         this.activateLayer(false);
      }

   }

   @Override
   public final void onEnter() {
      this.setFlag2(true);
      Analytics.track(34);
   }

   @Override
   public final void onHide() {}

   @Override
   public final void onShow() {}
}
