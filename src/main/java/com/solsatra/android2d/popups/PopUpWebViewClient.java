/*
 * Web view client that ties page-load events to the owning popup's state. Unless handleUrlLoading
 * set shouldClose, a finished load shows or hides the WebView according to the owner's visible
 * flag and records pageShown and pageLoaded; a started load clears shouldClose. A load error
 * clears pageLoaded, reports an error and hides a shown popup. Every navigation is handed to
 * handleUrlLoading.
 */
package com.solsatra.android2d.popups;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PopUpWebViewClient
  extends WebViewClient
{
  private PopUpsViewComponent owner;
  /**
   * Set by handleUrlLoading for exit links and unknown schemes, so the next onPageFinished leaves
   * visibility untouched; onPageStarted resets it.
   */
  public boolean shouldClose = false;
  
  private PopUpWebViewClient(PopUpsViewComponent owner)
  {
    this.owner = owner;
  }
  
  /**
   * The byte argument is ignored; it only selects this constructor over the private one.
   */
  PopUpWebViewClient(PopUpsViewComponent owner, byte unused)
  {
    this(owner);
  }
  
  public final void onPageFinished(WebView view, String url)
  {
    PopUpsViewComponent localObject = this.owner;
    if (!this.shouldClose)
    {
      new StringBuilder("Page finished loading ").append(url);
      view.getVisibility();
      int i;
      if (!localObject.visible)
      {
        i = View.GONE;
        localObject.pageShown = false;
      }
      else
      {
        localObject.pageShown = true;
        i = View.VISIBLE;
      }
      // VisibilityUpdater reads this flag: while it is false, a show request keeps the view GONE.
      localObject.pageLoaded = true;
      new StringBuilder("Setting visibility ").append(i).append(" expected 0");
      view.setVisibility(i);
    }
  }
  
  public final void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    new StringBuilder("navigating to ").append(url);
    this.shouldClose = false;
  }
  
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    PopUpsViewComponent localObject = this.owner;
    localObject.pageLoaded = false;
    new StringBuilder("failed loading url").append(failingUrl);
    PopUpsEvents.notifyError();
    if (localObject.pageShown) {
      localObject.hideComponent();
    }
  }
  
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Returning true, which handleUrlLoading always does, stops the WebView from loading the URL
    // itself.
    return this.owner.handleUrlLoading(this, url);
  }
}
