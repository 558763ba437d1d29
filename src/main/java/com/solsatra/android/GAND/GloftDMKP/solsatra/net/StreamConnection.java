/*
 * Joins InputConnection and OutputConnection into one type that has no members of its own.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public abstract interface StreamConnection
  extends InputConnection, OutputConnection
{}
