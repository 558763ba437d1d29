package com.google.android.gms.plus;

import android.support.v4.app.cr;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public final class c implements cr {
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
