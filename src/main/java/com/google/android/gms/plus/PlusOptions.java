/*
 * Options object holding the activity names that the Plus builder turns into an array; the set
 * always starts empty.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.OptionalClientOptions;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public final class PlusOptions implements OptionalClientOptions {
  /**
   * Names collected here are passed on as an array when the client is built.
   */
  final Set<String> visibleActivities;

  private PlusOptions() {
    this.visibleActivities = new HashSet();
  }

  /**
   * The byte argument is ignored.
   */
  PlusOptions(byte b) {
    this();
  }
}
