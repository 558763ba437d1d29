package com.solsatra.android2d.popups;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogClient
  extends WebChromeClient
{
  ConsoleLogClient(PopUpsViewComponent paramPopUpsViewComponent) {}
  
  /**
   * Returning true marks every console message as handled by this client.
   */
  public final boolean onConsoleMessage(ConsoleMessage paramConsoleMessage)
  {
    new StringBuilder().append(paramConsoleMessage.message()).append(" -- From line ").append(paramConsoleMessage.lineNumber());
    return true;
  }
}
