/*
 * Failure reasons reported by the validator's getLastError. The dialog classes branch on these
 * values to pick text and exit behaviour.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

public enum SubscriptionError
{
  ERROR_NONE,  ERROR_NO_SUBSCRIPTION,  ERROR_USER_PENDING,  ERROR_NO_SUB_CLIENT_ID,  ERROR_SERVER_REPONSE_INVALID,  ERROR_NO_NETWORK,  ERROR_LICENSE_EXPIRED;
  
  private SubscriptionError() {}
  
  /**
   * Uses Enum.valueOf, so an unknown name throws IllegalArgumentException and a null name throws
   * NullPointerException.
   */
  public static SubscriptionError parse(String paramString)
  {
    return (SubscriptionError)Enum.valueOf(SubscriptionError.class, paramString);
  }
  
  public static SubscriptionError[] getAll() {
    // The clone gives callers a fresh array each call.
    return (SubscriptionError[])values().clone();
  }
}
