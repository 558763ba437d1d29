/*
 * Title state kept as a lazily created singleton. On entry it either passes a LoadingRunnable to
 * Banning.checkBanningStatus or calls showLoading directly, which switches to CoppaState through
 * the loading screen. While active it updates input and screens each frame, and each draw clears
 * the screen before rendering the screens.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.social.Banning;

public final class StateTitle extends ResourceLoader {
   private static StateTitle instance = null;

   public static StateTitle getInstance() {
      if(instance == null) {
         instance = new StateTitle();
      }

      return instance;
   }

   static void showLoading() {
      DialogManager.getInstance().switchStateThroughLoading(CoppaState.getInstance(), 3, "Loading...");
   }

   @Override
   final int getProgressWeight() {
      return 16;
   }

   @Override
   final void onEnter() {
      // When Banning.isActionRequired is true, the switch is left to the LoadingRunnable given to
      // the banning check instead of happening at once.
      if(Banning.isActionRequired()) {
         Banning.checkBanningStatus(new LoadingRunnable(this));
      } else {
         showLoading();
      }
   }

   @Override
   final void onExit() {
   }

   @Override
   final void onUpdate() {
      InputState.update();
      ScreenManager.update();
   }

   @Override
   final void onDraw() {
      SpriteBank.clear(0, 0, 0, false);
      ScreenManager.render();
   }

   @Override
   final void onTouch() {
   }

   @Override
   final void onFinish() {
      // Leaves an empty steps array, so no load steps remain.
      this.steps = new int[0];
   }

   @Override
   final void onTick(int tick) {
   }
}
