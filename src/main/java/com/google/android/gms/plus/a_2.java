package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

@Deprecated
public interface a_2 {
  /**
   * Takes the client the call runs against.
   */
  @Deprecated void d(GoogleApiClient client);

  @Deprecated String e(GoogleApiClient client);
}
