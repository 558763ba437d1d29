/*
 * Sends a FacebookManager game request with the stored message and title, checking the platform
 * when run rather than when built.
 */
package com.solsatra.android2d.socialnetwork;

final class ShowMessageRunnable implements Runnable {
  private String message;
  private String title;

  ShowMessageRunnable(String message, String title) {
    this.message = message;
    this.title = title;
  }

  public final void run() {
    if (SocialBridge.getPlatform() == 1) {
      FacebookManager.sendGameRequest(message, title);
    }
  }
}
