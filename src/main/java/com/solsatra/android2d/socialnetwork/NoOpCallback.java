/*
 * Callback that ignores cancel, error and success alike, for calls needing no response.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

final class NoOpCallback implements FacebookCallback {
  public final void onCancel() {}
  
  public final void onError(FacebookException error) {}
  
  public final void onSuccess(Object result) {}
}
