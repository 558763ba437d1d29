package com.solsatra.android2d.socialnetwork;

import android.view.View;

import com.solsatra.android.wrapper.AppPaths;

/**
 * Hides the progress view on the UI side once a pending UI task finishes.
 */
final class ProgressHider implements Runnable {
  public final void run() {
    if ((GooglePlusManager.isUiTaskPending()) && (AppPaths.getRootView() != null)) {
      // Clearing the flag afterwards makes a repeated run do nothing.
      GooglePlusManager.getProgressView().setVisibility(View.GONE);
      GooglePlusManager.setUiTaskPending(false);
    }
  }
}
