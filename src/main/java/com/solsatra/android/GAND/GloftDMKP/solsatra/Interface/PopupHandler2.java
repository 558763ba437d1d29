/*
 * A handler runs a click's PopupCallback with the dialog. It holds the dialog weakly, so a pending
 * message does not keep it alive, and the callback receives null once the dialog has been
 * collected.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PopupHandler2 extends Handler {
    private WeakReference dialogRef;

    public PopupHandler2(PopupDialog a_oDialog) {
        this.dialogRef = new WeakReference(a_oDialog);
    }

    public void handleMessage(Message a_oMessage) {
        ((PopupCallback) a_oMessage.obj).onPopupAction((PopupDialog) this.dialogRef.get());
    }
}
