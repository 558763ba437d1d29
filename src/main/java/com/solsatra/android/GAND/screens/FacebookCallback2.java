/*
 * Relays the outcome of a social login started from the friend list screen. onStart and onStop
 * refresh its invite button and clear its requestPending flag; onStop also shows a loading overlay
 * and calls DmkOnline.connect(4, this), so the later onStatus or onData closes that overlay,
 * onData rebuilding the tabs first.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.ResetListener;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
class FacebookCallback2 implements ResetListener, ResultCallback {
   final FriendListContainer layer;

   FacebookCallback2(FriendListContainer layer) {
      this.layer = layer;
   }

   @Override
   public void onStatus(int status) {
      LoadingLayer.close();
   }

   @Override
   public final void onStart() {
      this.layer.updateInviteState();
      this.layer.requestPending = false;
   }

   @Override
   public final void onStop() {
      this.layer.updateInviteState();
      this.layer.requestPending = false;
      LoadingLayer.show(StringTable.getString(16429));
      DmkOnline.loginInProgress = false;
      DmkOnline.connect(4, this);
   }

   @Override
   public void onData(Object data) {
      this.layer.updateTabs();
      LoadingLayer.close();
   }
}
