/*
 * Requests the friends permission through FacebookManager when constructed with mode 1; any other
 * mode does nothing.
 */
package com.solsatra.android2d.socialnetwork;

final class RefreshRunnable implements Runnable {
  private int mode;

  RefreshRunnable(int mode) {
    this.mode = mode;
  }

  public final void run() {
    if (mode == 1) {
      FacebookManager.requestFriendsPermission();
    }
  }
}
