/*
 * Holds a starter pack popup and shows it on refresh unless it is already active.
 */
package com.solsatra.android.GAND.screens;

final class StarterPackReadyCallback implements Refreshable {

   private StarterPack pack;


   StarterPackReadyCallback(StarterPack pack) {
      this.pack = pack;
   }

   @Override
   public final void refresh() {
      this.pack.showIfNotShowing();
   }
}
