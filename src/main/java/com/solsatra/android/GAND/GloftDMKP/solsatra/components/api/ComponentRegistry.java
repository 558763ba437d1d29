/*
 * Lookup contract for components, searched by string or listed together.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.components.api;

public abstract interface ComponentRegistry
{
  public abstract Component find(String paramString);
  
  public abstract Component[] getAll();
}
