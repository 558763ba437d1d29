package com.google.android.gms.plus;

import com.google.android.gms.common.api.OptionalClientOptions;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public final class c implements OptionalClientOptions {
  /**
   * Names collected here are passed on as an array when the client is built.
   */
  final Set<String> bso;

  private c() {
    this.bso = new HashSet();
  }

  c(byte b) {
    this();
  }
}
