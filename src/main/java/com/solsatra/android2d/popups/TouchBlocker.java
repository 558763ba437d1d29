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
  
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return this.owner.visible;
  }
}
