/*
 * Runs button actions on a Handler, where each message carries a DialogActionListener in obj. The
 * dialog is held through a weak reference.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PopupHandler extends Handler
{
    private WeakReference dialogRef;
    public PopupHandler(AlertDialog2 dialog)
    {
        super();
        this.dialogRef = new WeakReference(dialog);
    }

    @Override
    public void handleMessage(Message msg)
    {
        DialogActionListener actionListener = (DialogActionListener)msg.obj;
        // get() returns null once the dialog has been collected, so the listener can receive null.
        actionListener.onDialogAction((AlertDialog2)this.dialogRef.get());
    }
}
