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
    public final void onPageFinished(WebView webView, String str) {
        if (!this.activity.ignorePageEvents) {
            InGameBrowserActivity.dismissProgress(this.activity);
            try {
                if (!TextUtils.isEmpty(InGameBrowserActivity.getPageScript())) {
                    if (!str.startsWith(InGameBrowserActivity.getRedirectPrefix())) {
                        webView.loadUrl("javascript:" + InGameBrowserActivity.getPageScript());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        if (!this.activity.ignorePageEvents) {
            // In this mode, reaching the redirect prefix hands the rest of the URL to
            // onRedirect and closes the browser.
            if (InGameBrowserActivity.isRedirectMode() && str.startsWith(InGameBrowserActivity.getRedirectPrefix())) {
                InGameBrowserActivity.onRedirect(str.replace(InGameBrowserActivity.getRedirectPrefix(), ""));
                this.activity.closeBrowser();
                return;
            }
            InGameBrowserActivity.showProgress(this.activity);
        }
        // ignorePageEvents is cleared on every page start, so it only covers the single load that
        // set it.
        this.activity.ignorePageEvents = false;
    }

    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        this.activity.runOnUiThread(new LoadErrorDialogRunnable(this, webView));
    }

    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    /**
     * Returning true stops the WebView from loading the URL itself, and false lets it load. The
     * checks run in order, and the first matching prefix wins.
     */
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        boolean z = true;
        if (InGameBrowserActivity.isRedirectMode()) {
            if (str.startsWith(InGameBrowserActivity.getRedirectPrefix())) {
                InGameBrowserActivity.onRedirect(str.replace(InGameBrowserActivity.getRedirectPrefix(), ""));
                this.activity.closeBrowser();
            } else {
                z = false;
            }
        } else if (str.startsWith("exit:checkreward:")) {
            InGameBrowserActivity.rewardCode = str.replace("exit:checkreward:", "");
            this.activity.closeBrowser();
        } else if (str.startsWith("checkreward:")) {
            InGameBrowserActivity.rewardCode = str.replace("checkreward:", "");
        } else if (str.startsWith("play:")) {
            try {
                // Any query after "?" is removed, leaving the package name. A missing package
                // throws and is ignored.
                Intent launchIntentForPackage = this.activity.getPackageManager().getLaunchIntentForPackage(str.replace("play:", "").split("[?]")[0]);
                launchIntentForPackage.addCategory("android.intent.category.LAUNCHER");
                launchIntentForPackage.setSelector(null);
                this.activity.startActivity(launchIntentForPackage);
            } catch (Exception e) {
            }
        } else if (!str.startsWith("mailto:") && !str.startsWith("instagram://")) {
            // A "goto:" URL is swallowed and does not load.
            if (str.startsWith("goto:")) {
                return z;
            }
            if (str.equals("exit:") || str.equals("unavailable:")) {
                this.activity.closeBrowser();
            } else {
                if (str.startsWith("market://")) {
                    InGameBrowserActivity.openMarket(this.activity, str);
                } else {
                    if (str.startsWith("amzn://")) {
                        InGameBrowserActivity.openAmazon(this.activity, str);
                    } else {
                        // Amazon web links are rewritten to the amzn scheme.
                        if (str.contains("www.amazon.com")) {
                            InGameBrowserActivity.openAmazon(this.activity, str.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
                        } else {
                            if (str.startsWith("skt:")) {
                                InGameBrowserActivity.openSkt(this.activity, str.replaceAll("skt:", ""));
                            } else {
                                String replaceAll;
                                if (str.startsWith("link:")) {
                                    replaceAll = str.replaceAll("link:", "");
                                    if (replaceAll.contains("www.amazon.com")) {
                                        InGameBrowserActivity.openAmazon(this.activity, replaceAll.replaceAll("http://", "amzn://").replaceAll("https://", "amzn://"));
                                    } else {
                                        InGameBrowserActivity.openExternalLink(replaceAll);
                                    }
                                } else if (str.contains("/redir/")) {
                                    if (str.contains("type=SKTMARKET")) {
                                        webView.loadUrl(str.replaceAll("&pp=1", ""));
                                    } else {
                                        z = false;
                                    }
                                } else if (str.contains("store.example/support/") || str.contains("store.example/bannedaccount/")) {
                                    replaceAll = str.replace("/support/", "/webview/");
                                    if (replaceAll.indexOf("hitId") != -1) {
                                        replaceAll = replaceAll.concat("&lang=" + InGameBrowserActivity.languageCodes[InGameBrowserActivity.languageIndex]);
                                    }
                                    this.activity.ignorePageEvents = true;
                                    webView.loadUrl(replaceAll);
                                } else {
                                    z = false;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            try {
                // A mailto or instagram link becomes a browsable intent with component and
                // selector removed, then goes out to other apps.
                Intent parseUri = Intent.parseUri(str, 1);
                parseUri.addCategory("android.intent.category.BROWSABLE");
                parseUri.setComponent(null);
                parseUri.setSelector(null);
                this.activity.startActivity(parseUri);
            } catch (Exception e2) {
            }
        }
        return z;
    }
}
