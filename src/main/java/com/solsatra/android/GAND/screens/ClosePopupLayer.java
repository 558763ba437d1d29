/*
 * A popup layer, kept by the screen manager as layer 109, that closes itself. The back key is
 * routed to command 4, which logs analytics event 30 and deactivates the layer. Entering the layer
 * sets flag 2 and logs event 34.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class ClosePopupLayer extends GUILayer {
  public static ClosePopupLayer getInstance() {
    return (ClosePopupLayer) ScreenManager.getLayer(109);
  }

  ClosePopupLayer(int paramInt, short[][] paramArrayOfShort) {
    super(paramInt, paramArrayOfShort);
  }
  
  @Override
  public final boolean onKeyEvent(int paramInt, int... paramVarArgs) {
    boolean bool = true;
    // Only the back key code -1 is consumed. Every other key returns false, so this layer leaves
    // it unhandled.
    if (paramInt == -1) {
      onCommand(4);
    } else {
      bool = false;
    }
    return bool;
  }
  
  @Override
  public final void onCommand(int paramInt) {
    if (paramInt != -1)
      switch (paramInt) {
        case 4:
          Analytics.logEvent(30);
          // The layer is deactivated after the event is logged, so event 30 is recorded once per
          // close.
          activateLayer(false);
          break;
      }  
  }
  
  @Override
  public final void onEnter() {
    setFlag2(true);
    Analytics.logEvent(34);
    // Clears the text of button 4 (the close button) each time the popup is entered.
    getComponent(4).setText(null);
  }
  
  @Override
  public final void onHide() {}
  
  @Override
  public final void onShow() {}
}
