/*
 * Chrome client that intercepts WebView console messages; returning true tells the WebView the
 * message is handled, so it is not passed on to the default console output.
 */
package com.solsatra.android2d.popups;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogClient
  extends WebChromeClient
{
  ConsoleLogClient(PopUpsViewComponent owner) {}
  
  public final boolean onConsoleMessage(ConsoleMessage consoleMessage)
  {
    new StringBuilder().append(consoleMessage.message()).append(" -- From line ").append(consoleMessage.lineNumber());
    return true;
  }
}
