/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package com.solsatra.android.GAND.GloftDMKP;

public interface BrowserMarkerInterface {
}
