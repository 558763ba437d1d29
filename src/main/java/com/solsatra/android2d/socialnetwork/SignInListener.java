/*
 * Callbacks through which a sign-in flow reports its final outcome.
 */
package com.solsatra.android2d.socialnetwork;

public abstract interface SignInListener
{
  public abstract void onSignInFailed();
  
  public abstract void onSignInSucceeded();
}
