/*
 * Decodes each command id as slot * 22 + element from a repeated slot list. Element 19 closes the
 * tabbed character screen and opens the challenge screen for the entry chosen in that slot.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class TabActionHandler extends GUILayer {
   TabActionHandler(int id, short[][] data) {
      super(id, data);
   }

   @Override
   public final void onCommand(int command) {
      if(command != -1) {
         int firstIndex = TabbedCharacterScreen.totalMatches();
         // Example: selectedTab 1, three rows in tab 0 and command 63 give slot 2, element 19 and
         // index 3 + 2 + 1 = 6.
         int slot = command / 22;
         int index = firstIndex + slot + 1;
         switch(command % 22) {
            case 19:
               Analytics.logEvent(31);
               TabbedCharacterScreen.getInstance().activateLayer(false);
               ChallengeScreen.getInstance().showMode(true, index);
               ChallengeScreen.getInstance().activated = true;
            default:
         }
      }
   }
}
