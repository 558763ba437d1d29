/*
 * Passes social readiness changes to the friend list screen, but only once DialogManager is ready.
 * A true flag also rebuilds the tabs, and either flag refreshes the avatar and gift buttons.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.callback.FlagCallback;

final class SocialStateListener implements FlagCallback {
   private FriendListContainer layer;

   SocialStateListener(FriendListContainer layer) {
      this.layer = layer;
   }

   @Override
   public final void onFlag(boolean ready) {
      if (DialogManager.isReady()) {
         if (ready) {
            this.layer.updateTabs();
         }

         this.layer.updateAvatars(ready);
         this.layer.updateInviteButton();
      }

   }
}
