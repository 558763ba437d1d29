/*
 * Layer that opens layer 128 on key -1 and swallows key 3. Entering it clears label 4 and logs an
 * event. Hiding it clears currentText and asks the action bar to refresh its actions.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.state.TycoonGameState;

public final class SplashScreen extends GUILayer
{
  private String currentText;

  SplashScreen(int paramInt, short[][] paramArrayOfShort)
  {
    super(paramInt, paramArrayOfShort);
  }

  @Override
  public final boolean onKeyEvent(int paramInt, int... paramArrayOfInt) {
    boolean bool = true;
    // Keys -1 and 3 return true; any other key returns false so the caller may handle it.
    if (paramInt == -1) {
      ScreenManager.registerLayer(128);
      ScreenManager.showLayer(128);
    } else {
      if (paramInt == 3) {
        return bool;
      }
      bool = false;
    }
    return bool;
  }

  @Override
  public final void onEnter() {
    setFlag2(true);

    Analytics.logEvent(34);
    getTextLabel(4).setTextOnly(null);
  }



  @Override
  public final void onHide()
  {
    this.currentText = null;
    com.solsatra.android.GAND.state.ResourceLoader localGameState = com.solsatra.android.GAND.state.DialogManager.getInstance().currentState;
    TycoonGameState.getInstance();
    ActionBarScreen.getInstance().refreshActions();
  }
}
