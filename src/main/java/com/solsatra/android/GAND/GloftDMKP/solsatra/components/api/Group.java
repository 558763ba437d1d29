package com.solsatra.android.GAND.GloftDMKP.solsatra.components.api;

/**
 * A marker interface for components
 */
public abstract interface Group
  extends Component
{}
