/*
 * Runnable that calls the static StateTitle.showLoading when run; StateTitle.onEnter hands one to
 * the banning check.
 */
package com.solsatra.android.GAND.state;

final class LoadingRunnable implements Runnable {
   private StateTitle state;

   LoadingRunnable(StateTitle state) {
      this.state = state;
   }

   @Override
   public final void run() {
      StateTitle.showLoading();
   }
}
