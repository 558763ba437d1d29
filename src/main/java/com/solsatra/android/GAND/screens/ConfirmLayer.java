/*
 * A confirmation popup, kept as layer 110, for one pending FacebookLoginCallback2 item. setItem
 * registers and shows the layer, stores the item and activates it. The item must be stored before
 * commands 5 or 6 arrive, because both dereference it. Command 5 finishes the item's login step,
 * and the back key also reaches it during the tycoon state. Command 6 removes the item through
 * DmkOnline.removeGift. Both commands log an event and close the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class ConfirmLayer extends GUILayer {
  private FacebookLoginCallback2 confirmItem;
  
  ConfirmLayer(int paramInt, short[][] paramArrayOfShort) {
    super(paramInt, paramArrayOfShort);
  }
  
  public static ConfirmLayer getInstance() { return instance(); }
  public static ConfirmLayer instance() {
    return (ConfirmLayer)ScreenManager.getLayer(110);
  }
  
  /**
   * The item is stored before activateLayer runs, so it is already set when activation triggers
   * callbacks such as onEnter.
   */
  public final void setItem(FacebookLoginCallback2 paramGiftItem) {
    ScreenManager.registerLayer(110);
    ScreenManager.showLayer(110);
    this.confirmItem = paramGiftItem;
    activateLayer(true);
  }
  
  @Override
  public final boolean onKeyEvent(int paramInt, int... paramVarArgs) {
    boolean bool = true;
    if (paramInt == -1) {
      if (DialogManager.getInstance().isCurrentState(TycoonGameState.getInstance())) {
        onCommand(5);
      } else {
        GLLib.platformRequest("MIDlet://minimize");
      } 
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public final void onCommand(int paramInt) {
    if (paramInt != -1)
      switch (paramInt) {
        case 5:
          Analytics.logEvent(30);
          this.confirmItem.finishLoginStep();
          activateLayer(false);
          break;
        case 6:
          Analytics.logEvent(31);
          DmkOnline.removeGift(this.confirmItem);
          activateLayer(false);
          break;
      }  
  }
  
  @Override
  public final void onEnter() {
    setFlag2(true);
    Analytics.logEvent(34);
    // Only for language id 17, button 6 gets its margin moved and set to 50, and sprite 7 is
    // placed relative to that button.
    if (17 == StringTable.getLanguageId()) {
      Button2 button2 = getComponent(6);
      button2.moveMarginRight();
      button2.setMarginRight(50);
      Position position = (getSprite(7)).bounds;
      int i = button2.getXPos();
      // Sprite 7 is placed 20 pixels left of the button's horizontal centre. For example, x 100
      // and width 80 give a centre of 140, so the sprite goes to 120.
      int j = (button2.measureWidth() >> 1) + i;
      position.x = j - 20;
    } 
  }
  
  @Override
  public final void onHide() {}
  
  @Override
  public final void onShow() {}
}
