package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

/**
 * Interface to attach to buttons to be fired when pressed
 */
public interface DialogActionListener
{
    /**
     * The dialog may be null if it was collected before the message ran.
     */
    void onDialogAction(AlertDialog2 dialog);
}
