/*
 * Touch listener for the popup container: it consumes every touch while the popup is visible and
 * lets touches pass through when it is not.
 */
package com.solsatra.android2d.popups;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker
  implements View.OnTouchListener
{
  private PopUpsViewComponent owner;
  
  TouchBlocker(PopUpsViewComponent owner)
  {
    this.owner = owner;
  }
  
  public final boolean onTouch(View view, MotionEvent event)
  {
    return this.owner.visible;
  }
}
