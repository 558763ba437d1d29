/*
 * Receives the dialog whose bound button was clicked, delivered through its handler.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

public interface PopupCallback {
    void onPopupAction(PopupDialog popupDialog);
}
