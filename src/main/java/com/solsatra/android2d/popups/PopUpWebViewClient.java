package com.solsatra.android2d.popups;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PopUpWebViewClient
  extends WebViewClient
{
  private PopUpsViewComponent owner;
  public boolean shouldClose = false;
  
  private PopUpWebViewClient(PopUpsViewComponent owner)
  {
    this.owner = owner;
  }
  
  PopUpWebViewClient(PopUpsViewComponent owner, byte unused)
  {
    this(owner);
  }
  
  public final void onPageFinished(WebView paramWebView, String paramString)
  {
    PopUpsViewComponent localObject = this.owner;
    if (!this.shouldClose)
    {
      new StringBuilder("Page finished loading ").append(paramString);
      paramWebView.getVisibility();
      int i;
      if (!localObject.visible)
      {
        i = 8;
        localObject.pageShown = false;
      }
      else
      {
        localObject.pageShown = true;
        i = 0;
      }
      localObject.pageLoaded = true;
      new StringBuilder("Setting visibility ").append(i).append(" expected 0");
      paramWebView.setVisibility(i);
    }
  }
  
  public final void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
  {
    new StringBuilder("navigating to ").append(paramString);
    this.shouldClose = false;
  }
  
  public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
  {
    PopUpsViewComponent localObject = this.owner;
    localObject.pageLoaded = false;
    new StringBuilder("failed loading url").append(paramString2);
    PopUpsEvents.notifyError();
    if (localObject.pageShown) {
      localObject.hideComponent();
    }
  }
  
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    return this.owner.handleUrlLoading(this, paramString);
  }
}
