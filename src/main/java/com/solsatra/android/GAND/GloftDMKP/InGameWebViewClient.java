/*
 * Routes the in-game browser's page events and link clicks. Page starts show a progress dialog;
 * page finishes dismiss it and inject the stored script. Load errors post a dialog that closes the
 * browser. shouldOverrideUrlLoading sorts clicked URLs by prefix or content into redirects, reward
 * codes, app launches, store openers, external links, rewritten support pages or ordinary loads.
 * The activity's ignorePageEvents flag links the two paths: shouldOverrideUrlLoading sets it
 * before loading a rewritten page, and onPageStarted clears it.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InGameWebViewClient extends WebViewClient {
    final InGameBrowserActivity activity;

    InGameWebViewClient(InGameBrowserActivity inGameBrowserActivity) {
        this.activity = inGameBrowserActivity;
    }

    /**
     * Runs the stored script after each page load, except on pages under the redirect prefix.
     * It is skipped while ignorePageEvents is set.
     */
    public final void onPageFinished(WebView webView, String url) {
        if (!this.activity.ignorePageEvents) {
            // Dismissing before the script step closes the spinner even if reading or loading the
            // script throws.
            InGameBrowserActivity.dismissProgress(this.activity);
            try {
                if (!TextUtils.isEmpty(InGameBrowserActivity.getPageScript())) {
                    if (!url.startsWith(InGameBrowserActivity.getRedirectPrefix())) {
                        webView.loadUrl("javascript:" + InGameBrowserActivity.getPageScript());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (!this.activity.ignorePageEvents) {
            // In this mode, reaching the redirect prefix hands the rest of the URL to
            // onRedirect and closes the browser.
            if (InGameBrowserActivity.isRedirectMode() && url.startsWith(InGameBrowserActivity.getRedirectPrefix())) {
                InGameBrowserActivity.onRedirect(url.replace(InGameBrowserActivity.getRedirectPrefix(), ""));
                this.activity.closeBrowser();
                return;
            }
            InGameBrowserActivity.showProgress(this.activity);
        }
        // Cleared after the check, so a flag set by shouldOverrideUrlLoading skips the progress
        // dialog and redirect check for one page start only, and the following onPageFinished runs
        // normally.
        this.activity.ignorePageEvents = false;
    }

    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The runnable hides the WebView and shows a dialog whose OK button and cancel both close
        // the browser.
        this.activity.runOnUiThread(new LoadErrorDialogRunnable(this, webView));
    }

    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Uses the default WebViewClient handling, which cancels the load on an SSL error.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    /**
     * Returning true keeps the WebView from loading the URL itself; branches that act on the URL
     * keep true, and only the plain-load cases set false.
     */
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean override = true;
        if (InGameBrowserActivity.isRedirectMode()) {
            if (url.startsWith(InGameBrowserActivity.getRedirectPrefix())) {
                InGameBrowserActivity.onRedirect(url.replace(InGameBrowserActivity.getRedirectPrefix(), ""));
                this.activity.closeBrowser();
            } else {
                override = false;
            }
        } else if (url.startsWith("exit:checkreward:")) {
            // The text after the prefix becomes the reward code and the browser closes, while a
            // plain checkreward: below stores the code but keeps browsing.
            InGameBrowserActivity.rewardCode = url.replace("exit:checkreward:", "");
            this.activity.closeBrowser();
        } else if (url.startsWith("checkreward:")) {
            InGameBrowserActivity.rewardCode = url.replace("checkreward:", "");
        } else if (url.startsWith("play:")) {
            try {
                // The package name is the text between play: and the first ?, so
                // play:com.example.game?src=web launches com.example.game; if that package has no
                // launch intent, the null result throws, the exception is swallowed and the click
                // does nothing.
                Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(url.replace("play:", "").split("[?]")[0]);
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                launchIntent.setSelector(null);
                this.activity.startActivity(launchIntent);
            } catch (Exception e) {
            }
        } else if (!url.startsWith("mailto:") && !url.startsWith("instagram://")) {
            if (url.startsWith("goto:")) {
                // goto: URLs are consumed without any action.
                return override;
            }
            if (url.equals("exit:") || url.equals("unavailable:")) {
                this.activity.closeBrowser();
            } else {
                if (url.startsWith("market://")) {
                    InGameBrowserActivity.openMarket(this.activity, url);
                } else {
                    if (url.startsWith("amzn://")) {
                        InGameBrowserActivity.openAmazon(this.activity, url);
                    } else {
                        if (url.contains("www.amazon.com")) {
                            InGameBrowserActivity.openAmazon(this.activity, url.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
                        } else {
                            if (url.startsWith("skt:")) {
                                InGameBrowserActivity.openSkt(this.activity, url.replaceAll("skt:", ""));
                            } else {
                                String link;
                                if (url.startsWith("link:")) {
                                    // The link: prefix is stripped and the rest is opened outside
                                    // the WebView.
                                    link = url.replaceAll("link:", "");
                                    if (link.contains("www.amazon.com")) {
                                        InGameBrowserActivity.openAmazon(this.activity, link.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
                                    } else {
                                        InGameBrowserActivity.openExternalLink(link);
                                    }
                                } else if (url.contains("/redir/")) {
                                    // A store-market redirect is reloaded with &pp=1 removed,
                                    // while override stays true so this manual load replaces the
                                    // original.
                                    if (url.contains("type=SKTMARKET")) {
                                        webView.loadUrl(url.replaceAll("&pp=1", ""));
                                    } else {
                                        override = false;
                                    }
                                } else if (url.contains("store.example/support/") || url.contains("store.example/bannedaccount/")) {
                                    // Only the /support/ segment is rewritten, so
                                    // .../support/faq?hitId=7 becomes
                                    // .../webview/faq?hitId=7&lang= followed by
                                    // languageCodes[languageIndex]; a URL without hitId gets no
                                    // lang parameter.
                                    link = url.replace("/support/", "/webview/");
                                    if (link.indexOf("hitId") != -1) {
                                        link = link.concat("&lang=" + InGameBrowserActivity.languageCodes[InGameBrowserActivity.languageIndex]);
                                    }
                                    // Set before loadUrl so that onPageStarted for the rewritten
                                    // page skips the progress dialog and redirect check.
                                    this.activity.ignorePageEvents = true;
                                    webView.loadUrl(link);
                                } else {
                                    override = false;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            try {
                // Flag 1 is Intent.URI_INTENT_SCHEME; adding BROWSABLE and clearing component and
                // selector leave the system to resolve the target from the intent's action, data
                // and categories; a parse or start failure is swallowed.
                Intent intent = Intent.parseUri(url, 1);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                this.activity.startActivity(intent);
            } catch (Exception e2) {
            }
        }
        return override;
    }
}
