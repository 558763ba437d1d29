/*
 * A tween callback that makes sprite 9 of layer 15 visible when the tween finishes. Its
 * constructor ignores the PopupDialog it receives.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweenable;

final class EnableButtonListener implements Tweenable {
  EnableButtonListener(PopupDialog paramPopupDialog) {}
  
  @Override
  public final void onTweenFinished(Tween paramTween) {
    ScreenManager.getLayer(15).getSprite(9).setVisible(true);
  }
}
