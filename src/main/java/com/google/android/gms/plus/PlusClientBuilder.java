/*
 * Builds the Plus API client. buildClient casts the options object to PlusOptions and uses an
 * empty one when it is null. It then packs the account name, scope URIs, activity names and
 * package name into a PlusSession, which PlusClientImpl receives together with the callbacks.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.ApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.ScopeUtils;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.PlusSession;

final class PlusClientBuilder extends com.google.android.gms.common.api.AbstractClientBuilder {
  PlusClientBuilder() {
  }

  public final int getPriority() {
    // Fixed priority value for this API.
    return 2;
  }

  /**
   * Builds the client with the account name from the settings and two empty name lists where
   * options give none.
   */
  public final ApiClient buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    // The cast throws ClassCastException for an options object of any other type, so only null or
    // a PlusOptions gets through.
    PlusOptions plusOptions = (PlusOptions) options;
    // A missing options object is treated as an empty set of names.
    if(plusOptions == null) {
      plusOptions = new PlusOptions((byte) 0);
    }
    // getAccountOrDefault gives a name even when the settings carry no account. The package name
    // fills two consecutive arguments, and the fourth array is always empty.
    return new com.google.android.gms.plus.internal.PlusClientImpl(context, looper, clientSettings,
        new PlusSession(clientSettings.getAccountOrDefault().name, ScopeUtils.toScopeUris(clientSettings.allRequestedScopes), plusOptions.visibleActivities.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), new PlusCommonExtras()), callbacks, listener);
  }
}
