/*
 * Map key pairing a listener object with a string id. Two keys are equal only when they hold the
 * same listener object and equal ids.
 */
package com.google.android.gms.common.api.connection;

public final class ListenerKey<L> {
   private L listener;
   private String listenerId;

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if (this != other) {
         if (!(other instanceof ListenerKey)) {
            equal = false;
         } else {
            ListenerKey otherKey = (ListenerKey) other;
            // listenerId must be non-null, since it is dereferenced here.
            if (this.listener != otherKey.listener || !this.listenerId.equals(otherKey.listenerId)) {
               equal = false;
            }
         }
      }
      return equal;
   }

   @Override
   public final int hashCode() {
      // The identity hash matches the reference comparison of listeners in equals. The id's hash
      // is added after multiplying by 31.
      return System.identityHashCode(this.listener) * 31 + this.listenerId.hashCode();
   }
}
