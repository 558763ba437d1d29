/*
 * Marker for components with no extra methods beyond Component.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.components.api;

public abstract interface Leaf
  extends Component
{}
