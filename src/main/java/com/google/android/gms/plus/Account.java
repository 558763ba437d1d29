/*
 * Deprecated interface with two account operations, clearing the default account and reading the
 * account name.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

@Deprecated
public interface Account {
  /**
   * Takes the client the call runs against.
   */
  @Deprecated void clearDefaultAccount(GoogleApiClient client);

  @Deprecated String getAccountName(GoogleApiClient client);
}
