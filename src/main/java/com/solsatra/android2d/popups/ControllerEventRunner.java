/*
 * Runnable that calls the page's JavaScript function onControllerEvent with the arguments 16 and
 * 0.0, then hides the popup, which destroys and rebuilds its WebView.
 */
package com.solsatra.android2d.popups;

final class ControllerEventRunner
  implements Runnable
{
  private PopUpsViewComponent owner;
  
  ControllerEventRunner(PopUpsViewComponent owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    this.owner.webView.loadUrl(String.format("javascript:onControllerEvent(%d, %f)", new Object[] { Integer.valueOf(16), Double.valueOf(0.0D) }));
    this.owner.hideComponent();
  }
}
