/*
 * Contract for components carrying one weight plus an array of weights.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.components.api;

public abstract interface Weighted
  extends Component
{
  public abstract float getWeight();
  
  public abstract float[] getWeights();
  
  public abstract void setWeight(float paramFloat);
}
