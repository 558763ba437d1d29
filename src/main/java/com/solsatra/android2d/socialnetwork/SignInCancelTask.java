/*
 * Reports a failed sign-in to the GameHelper's listener through notifyListener(false).
 */
package com.solsatra.android2d.socialnetwork;

final class SignInCancelTask implements Runnable {
  private GameHelper helper;

  SignInCancelTask(GameHelper helper) {
    this.helper = helper;
  }

  public final void run() {
    helper.notifyListener(false);
  }
}
