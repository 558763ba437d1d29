package com.solsatra.android2d.popups;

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
      this.owner.webView.setVisibility(this.targetVisible ? 0 : 8);
      this.owner.pageShown = this.targetVisible;
      if (this.owner.webView.getVisibility() != this.previousVisibility)
      {
        if (this.owner.webView.getVisibility() == 0) {
          PopUpsEvents.notifyVisibilityChanged(ViewStatus.E_VS_VISIBLE.code);
        } else {
          PopUpsEvents.notifyVisibilityChanged(ViewStatus.E_VS_INVISIBLE.code);
        }
      }
      return;
    }
    this.owner.webView.setVisibility(8);
    this.owner.pageShown = false;
    if (8 != this.previousVisibility)
    {
      PopUpsEvents.notifyVisibilityChanged(ViewStatus.E_VS_INVISIBLE.code);
      return;
    }
  }
}
