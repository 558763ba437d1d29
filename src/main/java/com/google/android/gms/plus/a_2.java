package com.google.android.gms.plus;

import com.google.android.gms.common.api.p;

@Deprecated
public interface a_2 {
  /**
   * Takes the client the call runs against.
   */
  @Deprecated void d(p client);

  @Deprecated String e(p client);
}
