package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.AppPaths;

/**
 * Hides the progress view on the UI side once a pending UI task finishes.
 */
final class ProgressHider implements Runnable {
  public final void run() {
    if ((GooglePlusManager.isUiTaskPending()) && (AppPaths.getRootView() != null)) {
      // 8 is View.GONE; clearing the flag afterwards makes a repeated run do nothing.
      GooglePlusManager.getProgressView().setVisibility(8);
      GooglePlusManager.setUiTaskPending(false);
    }
  }
}
