/*
 * Callback interface exposing a single no-argument onComplete method.
 */
package com.google.android.gms.common.api.connection;

public interface CompletionCallback {
   void onComplete();
}
