/*
 * Maps a story publish outcome to GameLauncher.onPublishResult: 0 posted, 1 cancelled, 2 error,
 * each with a message.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;

final class PublishStoryCallback implements FacebookCallback {
  public final void onCancel() {
    GameLauncher.onPublishResult(1, "Publish cancelled");
  }
  
  public final void onError(FacebookException e) {
    GameLauncher.onPublishResult(2, "Error posting story");
  }
  
  public final void onSuccess(Object result) {
    GameLauncher.onPublishResult(0, "Posted story");
  }
}
