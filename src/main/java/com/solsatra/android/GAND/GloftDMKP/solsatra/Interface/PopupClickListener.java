/*
 * One shared click listener turns a button click into a handler message, with the button's id as
 * what and its bound callback as obj.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
    final PopupDialog dialog;

    PopupClickListener(PopupDialog popupDialog) {
        this.dialog = popupDialog;
    }

    public void onClick(View a_oView) {
        this.dialog.handler.obtainMessage(a_oView.getId(), this.dialog.callbacks.get(a_oView)).sendToTarget();
    }
}
