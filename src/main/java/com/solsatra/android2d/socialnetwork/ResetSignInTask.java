/*
 * Clears the pending UI flag, then posts UserSignInStarter to the activity's UI thread.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Looper;

import com.solsatra.android.wrapper.AppPaths;

final class ResetSignInTask implements Runnable {
  public final void run() {
    // Looper.prepare throws on a thread that already has a Looper, such as the UI thread.
    Looper.prepare();
    GooglePlusManager.setUiTaskPending(false);
    AppPaths.getActivity().runOnUiThread(new UserSignInStarter(this));
  }
}
