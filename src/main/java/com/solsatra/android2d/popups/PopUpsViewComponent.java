/*
 * Shows a local HTML popup in a WebView layered over the host's frame layout. Every show or hide
 * destroys the current WebView, builds a fresh hidden one, then posts a VisibilityUpdater to the
 * UI thread. The page itself becomes visible once PopUpWebViewClient sees it finish loading. Links
 * clicked inside the page reach handleUrlLoading, which hides the popup and routes the link by its
 * prefix to a browser, an external app or a close. bounds must be set before the first show, since
 * createWebView reads it.
 */
package com.solsatra.android2d.popups;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsatra.android.GAND.GloftDMKP.InGameBrowserActivity;
import com.solsatra.android.wrapper.AppPaths;

import java.io.File;

public final class PopUpsViewComponent
{
  /**
   * The latest requested state; onPageFinished and TouchBlocker read it.
   */
  boolean visible = false;
  /**
   * pageShown tracks whether the WebView was made visible; pageLoaded is true after a finished
   * load and false after a load error.
   */
  boolean pageShown = false;
  boolean pageLoaded = false;
  private RelativeLayout.LayoutParams webLayoutParams;
  ComponentBounds bounds;
  GuiBar host = null;
  private RelativeLayout container;
  String customQuery = "";
  PopUpWebViewClient webClient;
  WebView webView;
  
  public PopUpsViewComponent(GuiBar host)
  {
    this.host = host;
  }
  
  private void releaseWebView()
  {
    if (this.webView != null)
    {
      // Hidden and detached before destroy; the client is dropped too, so the next createWebView
      // starts from fresh objects.
      this.webView.setVisibility(View.GONE);
      this.host.frameLayout.removeView(this.container);
      this.container = null;
      this.webView.destroy();
      this.webView = null;
    }
    if (this.webClient != null) {
      this.webClient = null;
    }
  }
  
  private void createWebView()
  {
    this.container = new RelativeLayout(this.host.activity);
    // Padding, not margins, positions the popup: the container fills the host, and the WebView
    // sits at its top left, inside the bounds padding.
    this.container.setPadding(this.bounds.paddingLeft, this.bounds.paddingTop, 0, 0);
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The full-size container swallows touches while the popup is visible, so views below it do
    // not receive them.
    this.container.setOnTouchListener(new TouchBlocker(this));
    this.host.frameLayout.addView(this.container, containerParams);
    this.webClient = new PopUpWebViewClient(this, (byte)0);
    this.webView = new WebView(this.host.activity);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setSupportZoom(false);
    this.webView.getSettings().setDefaultTextEncodingName("utf-8");
    this.webView.getSettings().setLightTouchEnabled(true);
    this.webView.getSettings().setLoadsImagesAutomatically(true);
    this.webView.setWebViewClient(this.webClient);
    this.webView.setWebChromeClient(new ConsoleLogClient(this));
    this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    this.webView.setHorizontalScrollBarEnabled(false);
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setBackgroundColor(Color.TRANSPARENT);
    // Starts hidden; onPageFinished or VisibilityUpdater makes it visible.
    this.webView.setVisibility(View.GONE);
    this.webLayoutParams = new RelativeLayout.LayoutParams(this.bounds.width, this.bounds.height);
    this.webLayoutParams.addRule(9);
    this.webLayoutParams.addRule(10);
    this.container.addView(this.webView, this.webLayoutParams);
    this.webView.bringToFront();
  }
  
  public final void hideComponent()
  {
    // Reuses the hide path, which also rebuilds a hidden WebView, then stops the container from
    // taking clicks.
    showComponent(false, "", "");
    if (this.container != null) {
      this.container.setClickable(false);
    }
  }
  
  public final StorageStatus showComponent(boolean show, String url, String query)
  {
    this.visible = show;
    StorageStatus status = StorageStatus.E_UNDEFINED;
    // Hiding when no WebView exists does nothing and returns E_UNDEFINED.
    if ((show) || (this.webView != null))
    {
      if (show)
      {
        // A show always starts from a new WebView, so no previous page or history remains in the
        // view.
        releaseWebView();
        createWebView();
        if (new File(url).exists())
        {
          if (this.webView != null)
          {
            if (this.host != null)
            {
              url = "file:///" + url + "?OS=android&width=" + Integer.toString(this.bounds.width) + "&height=" + Integer.toString(this.bounds.height);
              if ((query != null) && (!query.isEmpty()))
              {
                new StringBuilder("PopUpsViewComponent.ShowComponent() customQueryString: ").append(query);
                url = url + "&" + query;
              }
              this.webView.loadUrl(url);
              status = StorageStatus.E_SUCCESSFUL;
            }
          }
          else
          {
            status = StorageStatus.E_FAILED_TO_CREATE_WEBVIEW;
          }
        }
        else
        {
          // A missing file reports an error and turns the request into a hide, so the rebuilt view
          // stays GONE.
          PopUpsEvents.notifyError();
          show = false;
          status = StorageStatus.E_FILE_NOT_VALID;
        }
      }
      // For a show this is the new view's GONE state; for a hide it is the old view's state.
      // VisibilityUpdater uses it to tell whether visibility actually changed.
      int previousVisibility = this.webView.getVisibility();
      if (!show)
      {
        releaseWebView();
        createWebView();
      }
      // View changes must happen on the UI thread, so the final visibility is posted rather than
      // set here.
      this.host.activity.runOnUiThread(new VisibilityUpdater(this, show, previousVisibility));
    }
    return status;
  }
  
  boolean handleUrlLoading(PopUpWebViewClient client, String url)
  {
    new StringBuilder("HandleUrlLoading: ").append(url);
    // Every link first notifies listeners and closes the popup; the prefix only decides what
    // happens next.
    PopUpsEvents.notifyUrlLoading(url);
    hideComponent();
    // goto: links only close the popup; exit:, autoexit: and any unknown scheme also set
    // shouldClose.
    if (url.startsWith("goto:"))
    {
      new StringBuilder("goto: prefix detected with url ").append(url);
    }
    else if ((url.startsWith("exit:")) || (url.startsWith("autoexit:")))
    {
      new StringBuilder("exit: prefix detected with url ").append(url);
      client.shouldClose = true;
    }
    else if (url.startsWith("xpromo:"))
    {
      new StringBuilder("xpromo: prefix detected with url ").append(url);
      this.host.openBrowser(url.replace("xpromo:", ""));
    }
    else if ((url.startsWith("http:")) || (url.startsWith("https:")))
    {
      new StringBuilder("http: prefix detected with url ").append(url);
      this.host.openBrowser(url);
    }
    else if (url.startsWith("browser:"))
    {
      InGameBrowserActivity.openUrl(url.replace("browser:", ""));
    }
    else if (url.startsWith("survey:"))
    {
      // The stored customQuery is appended to the survey address.
      InGameBrowserActivity.openSurvey(url.replace("survey:", "") + this.customQuery);
    }
    else if (url.startsWith("launch:"))
    {
      // Format: launch:p=<package>&&url=<fallback url>
      PackageManager packageManager = AppPaths.getContext().getPackageManager();
      String packageName = "";
      String fallbackUrl = "";
      // For example, launch:p=a.b&&url=u gives package a.b and fallback u; with no && part there
      // is no fallback.
      String[] parts = url.replace("launch:", "").split("&&");
      if (parts.length == 1) {
        packageName = parts[0].replace("p=", "");
      }
      if (parts.length > 1)
      {
        packageName = parts[0].replace("p=", "");
        fallbackUrl = parts[1].replace("url=", "");
      }
      try
      {
        Intent intent;
        // An empty package name skips the lookup and goes straight to the fallback, if there is
        // one.
        if (packageName.isEmpty()) {
          intent = null;
        } else {
          intent = packageManager.getLaunchIntentForPackage(packageName);
        }
        if (intent != null)
        {
          intent.addCategory("android.intent.category.LAUNCHER");
          AppPaths.getContext().startActivity(intent);
        }
        else if (!fallbackUrl.isEmpty())
        {
          this.host.openBrowser(fallbackUrl);
        }
      }
      catch (Exception e)
      {
        // Failures while launching are caught; the popup is already hidden, so nothing else
        // happens.
        new StringBuilder("exception launch: ").append(e.getMessage());
      }
    }
    else
    {
      client.shouldClose = true;
    }
    // Always true, so the WebView never navigates to the link itself.
    return true;
  }
}
