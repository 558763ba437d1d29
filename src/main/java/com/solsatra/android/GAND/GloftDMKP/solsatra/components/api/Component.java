/*
 * Base contract: every component exposes a name and can be disposed.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.components.api;

public abstract interface Component
{
  public abstract void dispose();
  
  public abstract String getName();
}
