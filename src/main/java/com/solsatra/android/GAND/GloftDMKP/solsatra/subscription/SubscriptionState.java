/*
 * States for SubscriptionChecker.validate's loop, with the same parse and list helpers as
 * SubscriptionError.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

enum SubscriptionState
{
  /**
   * ST_DONE ends the loop; only ST_SUBSCRIPTION_CHECK does work.
   */
  ST_SUBSCRIPTION_CHECK, ST_DONE;
  
  private SubscriptionState() {}
  
  public static SubscriptionState parse(String paramString)
  {
    return (SubscriptionState)Enum.valueOf(SubscriptionState.class, paramString);
  }
  
  public static SubscriptionState[] getAll() {
    return (SubscriptionState[])values().clone();
  }
}
