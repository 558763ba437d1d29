/*
 * Identifies one required feature of one API. It serves both as a list entry and as the
 * handler-message object for feature resolution. Equality and hashing compare key and feature by
 * value, so a newly built key finds the stored one.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ObjectUtils;

import java.util.Arrays;

final class FeatureKey {
   final ApiKey<?> key;
   final Feature feature;

   private FeatureKey(ApiKey<?> key, Feature feature) {
      this.key = key;
      this.feature = feature;
   }

   /**
    * The byte argument is ignored; this constructor only delegates.
    */
   FeatureKey(ApiKey key, Feature feature, byte unused) {
      this(key, feature);
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof FeatureKey)) {
         return false;
      } else {
         FeatureKey otherKey = (FeatureKey) other;
         return ObjectUtils.equal(this.key, otherKey.key) && ObjectUtils.equal(this.feature, otherKey.feature);
      }
   }

   @Override
   public final int hashCode() {
      // The hash combines the same two fields as equals, and either field may be null.
      return Arrays.hashCode(new Object[]{this.key, this.feature});
   }

   @Override
   public final String toString() {
      return ObjectUtils.toStringHelper(this).add("key", this.key).add("feature", this.feature).toString();
   }
}
