/*
 * Runs on the UI thread after showComponent to apply the requested visibility and report real
 * changes. When the page has loaded, it applies the target and notifies only if visibility differs
 * from the value captured earlier. Otherwise it forces GONE and reports invisible only if the view
 * was not GONE before.
 */
package com.solsatra.android2d.popups;

import android.view.View;

final class VisibilityUpdater
  implements Runnable
{
  private int previousVisibility;
  private boolean targetVisible;
  private PopUpsViewComponent owner;
  
  VisibilityUpdater(PopUpsViewComponent owner, boolean targetVisible, int previousVisibility)
  {
    this.owner = owner;
    this.targetVisible = targetVisible;
    this.previousVisibility = previousVisibility;
  }
  
  public final void run()
  {
    if (this.owner.pageLoaded)
    {
      this.owner.webView.setVisibility(this.targetVisible ? View.VISIBLE : View.GONE);
      this.owner.pageShown = this.targetVisible;
      if (this.owner.webView.getVisibility() != this.previousVisibility)
      {
        if (this.owner.webView.getVisibility() == View.VISIBLE) {
          PopUpsEvents.notifyVisibilityChanged(ViewStatus.E_VS_VISIBLE.code);
        } else {
          PopUpsEvents.notifyVisibilityChanged(ViewStatus.E_VS_INVISIBLE.code);
        }
      }
      return;
    }
    this.owner.webView.setVisibility(View.GONE);
    this.owner.pageShown = false;
    // For example, hiding a popup that was VISIBLE, before the rebuilt view has loaded a page,
    // sends exactly one invisible event.
    if (View.GONE != this.previousVisibility)
    {
      PopUpsEvents.notifyVisibilityChanged(ViewStatus.E_VS_INVISIBLE.code);
      return;
    }
  }
}
