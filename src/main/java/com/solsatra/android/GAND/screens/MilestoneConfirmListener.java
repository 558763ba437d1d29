/*
 * Dialog listener whose onOpen passes the owning screen's milestoneIndex to
 * RmsManager.setSessionId. The index is read when onOpen runs, not when the listener is built, and
 * closing does nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class MilestoneConfirmListener implements StateListener{
  private SaveGameScreen owner;
  
  MilestoneConfirmListener(SaveGameScreen own){
    owner = own;
  }
  @Override
  public final void onOpen(){
    RmsManager.setSessionId(owner.milestoneIndex);
  }
  @Override
  public final void onClose(){
    // do nothing
  }
}
